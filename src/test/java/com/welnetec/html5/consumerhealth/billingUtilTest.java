/*
 * Tests billingUtil against the billing classes here, which log each purchase and restore request,
 * answer every purchase request with user-canceled, and hold only the transactions a test adds. It
 * covers the purchase prompt and its two buttons, purchase events reaching Main, how
 * hasPurchasedProduct decides, the confirm flag of BuyProduct, restores with nonces, and the plain
 * OK dialog.
 */
package com.welnetec.html5.consumerhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class billingUtilTest extends AppTest {
	@Test
	public void purchasePromptBuysThroughTheBillingLibraryOrOnlyCloses() {
		Main main = startMain(false);
		main.showPurchaseDialog();
		ShadowAlertDialog prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(main.getString(R.string.purchaseTitle), prompt.getTitle());
		assertEquals(main.getString(R.string.purchaseMessage), prompt.getMessage());
		assertEquals(R.drawable.icon, prompt.getIconId());

		// No thanks closes the prompt without any purchase request.
		assertFalse(click(NO_THANKS).isShowing());
		assertFalse(logged("BillingController", BUY_FULL));

		main.showPurchaseDialog();
		// Buy requests the full version unconfirmed. The reply is user-canceled, so nothing is
		// cached and Main stays in preview.
		assertFalse(click(BUY).isShowing());
		assertTrue(logged("BillingController", BUY_FULL));
		assertFalse(billingUtil.checkStoragePurchase(main));
		assertTrue(title(main).endsWith(" PREVIEW"));
	}

	@Test
	public void aPurchaseEventReachesMainAndIsCached() {
		Main main = startMain(false);
		// Starting Main already asks the billing service to restore transactions.
		assertTrue(ShadowLog.getLogsForTag("BillingService").size() > 0);
		// A PURCHASED event for full_version makes Main load index.htm, even on a phone screen.
		BillingController.recordPurchase(billingUtil.full_version);
		assertEquals(PAGES + "index.htm", lastPage(main));

		// With the transaction list emptied, the second Main can only learn of the purchase from
		// billingUtil's cache, which the event must have filled.
		BillingController.getTransactions(main).clear();
		Main again = startMain(false);
		assertEquals(PAGES + "index_phone.htm", lastPage(again));
		assertFalse(title(again).endsWith(" PREVIEW"));
	}

	@Test
	public void hasPurchasedProductChecksCacheTestProductAndTransactions() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With no cache and no transaction the full version counts as unbought. The purchased test
		// product counts as bought with nothing recorded.
		assertFalse(billingUtil.hasPurchasedProduct(activity, billingUtil.full_version));
		assertTrue(billingUtil.hasPurchasedProduct(activity, billingUtil.android_test_purchased));

		// A transaction for the refunded test product does not count for the full version, but the
		// full version's own transaction does.
		BillingController.getTransactions(activity).add(new Transaction(billingUtil.android_test_refunded));
		assertFalse(billingUtil.hasPurchasedProduct(activity, billingUtil.full_version));
		BillingController.getTransactions(activity).add(new Transaction(billingUtil.full_version));
		assertTrue(billingUtil.hasPurchasedProduct(activity, billingUtil.full_version));
		// The positive answer outlives the transaction list, so it was written to the cache.
		BillingController.getTransactions(activity).clear();
		assertTrue(billingUtil.hasPurchasedProduct(activity, billingUtil.full_version));
	}

	@Test
	public void buyProductConfirmsOnlyTheTestProduct() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the test product is requested with confirm=true; the full version goes with
		// confirm=false.
		billingUtil.BuyProduct(activity, billingUtil.android_test_purchased);
		assertTrue(logged("BillingController", "requestPurchase android.test.purchased confirm=true"));
		billingUtil.BuyProduct(activity, billingUtil.full_version);
		assertTrue(logged("BillingController", BUY_FULL));
	}

	@Test
	public void restoreTransactionsAsksTheServiceWithAFreshNonce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		billingUtil.restoreTransactions(activity);
		billingUtil.restoreTransactions(activity);
		java.util.List<ShadowLog.LogItem> restores = ShadowLog.getLogsForTag("BillingService");
		// There are exactly two restore logs, one per call, because a plain Activity starts no
		// restore of its own. Each call draws its nonce from SecureRandom, so the two messages
		// differ.
		assertEquals(2, restores.size());
		assertNotEquals(restores.get(0).msg, restores.get(1).msg);
	}

	@Test
	public void createDialogShowsTheGivenTextsWithOk() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog dialog = billingUtil.createDialog(R.string.purchaseTitle, R.string.purchaseMessage, activity);
		// The dialog is shown first because AlertDialog creates its buttons only on show, and
		// getButton would give null before that.
		dialog.show();
		ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
		assertEquals(activity.getString(R.string.purchaseTitle), shown.getTitle());
		assertEquals(activity.getString(R.string.purchaseMessage), shown.getMessage());
		assertEquals(activity.getString(android.R.string.ok),
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}
}
