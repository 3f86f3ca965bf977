package com.welnetec.html5.consumerhealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;

import net.robotmedia.billing.BillingController;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts each test unpaid: billingUtil and the billing library keep their state in static fields. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PAGES = "file:///android_asset/www/";
	/** What the billing stand-in logs when the app asks it for the full version. */
	protected static final String BUY_FULL = "requestPurchase 3dhealth_full_version confirm=false";

	@Before
	public void notBought() {
		purchaseCache().edit().clear().commit();
		BillingController.getTransactions(RuntimeEnvironment.getApplication()).clear();
	}

	protected static void cachePurchase() {
		purchaseCache().edit().putBoolean(billingUtil.HAS_PURCHASED_3dhealth_full_version, true).commit();
	}

	/** billingUtil's own preferences, which it keeps from the first activity that asked. */
	private static SharedPreferences purchaseCache() {
		return billingUtil.getPurchaseStorage(Robolectric.buildActivity(Activity.class).get());
	}

	protected static void screen(boolean tablet) {
		RuntimeEnvironment.setQualifiers(tablet ? "large" : "normal");
	}

	protected static Main startMain(boolean tablet) {
		screen(tablet);
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	protected static WebView web(Main main) {
		return (WebView) main.findViewById(R.id.fullscreen_content);
	}

	protected static String lastPage(Main main) {
		return shadowOf(web(main)).getLastLoadedUrl();
	}

	protected static String title(Main main) {
		return main.getSupportActionBar().getTitle().toString();
	}

	protected static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(message))
				return true;
		return false;
	}

	/** Clicks a button of the latest alert dialog, which must be showing. */
	protected static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (!dialog.isShowing())
			throw new AssertionError("no dialog showing");
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	protected static final int BUY = DialogInterface.BUTTON_POSITIVE, NO_THANKS = DialogInterface.BUTTON_NEGATIVE;
}
