// Stand-in for the billing library's observer base (net.robotmedia.billing.helper).
package net.robotmedia.billing.helper;

import android.app.Activity;
import android.app.PendingIntent;

import net.robotmedia.billing.IBillingObserver;

public abstract class AbstractBillingObserver implements IBillingObserver {
	/**
	 * The activity is dropped and both methods below do nothing here, whereas the library's base
	 * class keeps the activity and starts the purchase intent it is given.
	 */
	public AbstractBillingObserver(Activity activity) {
	}

	public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
	}

	public void onTransactionsRestored() {
	}
}
