// Stand-in for the billing library's service (net.robotmedia.billing): restoring tells the observers.
package net.robotmedia.billing;

import android.content.Context;
import android.util.Log;

public class BillingService {
	public static void restoreTransations(Context context, long nonce) {
		Log.i("BillingService", "restoreTransactions nonce=" + nonce);
		BillingController.onTransactionsRestored();
	}
}
