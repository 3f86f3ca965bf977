// Stand-in for the billing library's controller (net.robotmedia.billing), which no registry serves.
// It answers as a store where billing works and nothing is bought; only a test's own call to
// recordPurchase holds a transaction.
package net.robotmedia.billing;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.model.Transaction;
import net.robotmedia.billing.utils.Security;

public class BillingController {
	private static final List<IBillingObserver> observers = new ArrayList<IBillingObserver>();
	private static final List<Transaction> transactions = new ArrayList<Transaction>();

	public static void registerObserver(IBillingObserver observer) {
		observers.add(observer);
	}

	public static void checkBillingSupported(Context context) {
		for (IBillingObserver o : new ArrayList<IBillingObserver>(observers))
			o.onBillingChecked(true);
	}

	public static void restoreTransactions(Context context) {
		BillingService.restoreTransations(context, Security.generateNonce());
	}

	public static List<Transaction> getTransactions(Context context) {
		return transactions;
	}

	public static void requestPurchase(Context context, String itemId, boolean confirm, String developerPayload) {
		Log.i("BillingController", "requestPurchase " + itemId + " confirm=" + confirm);
		for (IBillingObserver o : new ArrayList<IBillingObserver>(observers))
			o.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
	}

	/** For tests only: holds a purchase of the item and tells the observers. */
	public static void recordPurchase(String itemId) {
		transactions.add(new Transaction(itemId));
		for (IBillingObserver o : new ArrayList<IBillingObserver>(observers))
			o.onPurchaseStateChanged(itemId, Transaction.PurchaseState.PURCHASED);
	}

	static void onTransactionsRestored() {
		for (IBillingObserver o : new ArrayList<IBillingObserver>(observers))
			o.onTransactionsRestored();
	}
}
