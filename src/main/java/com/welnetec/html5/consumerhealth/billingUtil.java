/*
 * Wraps the billing library for one unlockable product: it registers an observer that passes
 * billing events to the host activity and to its own handlers, answers whether a product is owned,
 * and starts purchases. Ownership is cached as one boolean in shared preferences under a fixed
 * key, whatever product id is checked, so a cached true answers for every id. A check goes cache
 * first, then the test id, then the library's stored transactions, writing the cache on a match.
 * The activity passed to register must implement IBillingObserver.
 */
package com.welnetec.html5.consumerhealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.BillingService;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;
import net.robotmedia.billing.utils.Security;

public class billingUtil {

	public static final String full_version = "3dhealth_full_version";
	/**
	 * Reserved ids for which the store returns fixed test responses instead of real purchases.
	 */
	public static final String android_test_purchased = "android.test.purchased";
	public static final String android_test_item_unavailable = "android.test.item.unavailable";
	public static final String android_test_refunded = "android.test.refunded";
		
	public static final String PURCHASE_STORAGE_NAME = "PURCHASE_STORAGE_NAME";
	public static final String HAS_PURCHASED_3dhealth_full_version = "HAS_PURCHASED_3dhealth_full_version";
	
	static private AbstractBillingObserver mBillingObserver;
	static private SharedPreferences purchaseStorage;
	
	public static void register(final Activity activity){
		// Each event is logged, handed to the activity, then to the private handler here, so Main
		// sees a purchase before the cache flag is written.
		mBillingObserver = new AbstractBillingObserver(activity) {
		
		    @Override
		    public void onBillingChecked(boolean supported) {
		    	Log.d("AbstractBillingObserver", "onBillingChecked"+supported);
		    	billingUtil.onBillingChecked(supported,activity);
		    }
		    
		    @Override
		    public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		    	Log.d("AbstractBillingObserver", "onPurchaseStateChanged"+state);
		    	((IBillingObserver)activity).onPurchaseStateChanged(itemId, state);
		        billingUtil.onPurchaseStateChanged(itemId,state);

		    }
		
		    @Override
		    public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		    	Log.d("AbstractBillingObserver", "onRequestPurchaseResponse"+response);
		    	((IBillingObserver)activity).onRequestPurchaseResponse(itemId, response);
		    	billingUtil.onRequestPurchaseResponse(itemId,response);
		    }
		    
	
		    @Override
		    public void onSubscriptionChecked(boolean supported) {
		    	Log.d("AbstractBillingObserver", "onSubscriptionChecked");
		    	billingUtil.onSubscriptionChecked(supported);
		    }


		};
		BillingController.registerObserver(mBillingObserver);
	}
	/**
	 * A cached flag or the android.test.purchased id returns true at once without contacting
	 * billing.
	 */
	public static boolean hasPurchasedProduct(Activity activity, String PRODUCT_ID){
		if(checkStoragePurchase(activity) || PRODUCT_ID.equalsIgnoreCase(android_test_purchased) )
			return true;

		// Each uncached check asks for billing support and a transaction restore before reading
		// the stored transactions.
		BillingController.checkBillingSupported(activity);
		BillingController.restoreTransactions(activity);

		List<Transaction> transactions = BillingController.getTransactions(activity);
		for (Transaction t : transactions) {
			// The product id must match exactly, whereas the test id comparison ignores case.
			if(t.productId.equals(PRODUCT_ID)) {
				//cache setting for future check
				SharedPreferences.Editor editor = billingUtil.getPurchaseStorage(activity).edit();
				editor.putBoolean(HAS_PURCHASED_3dhealth_full_version, true);
				editor.commit();
				return true;
			}
		}

		return false;
		
	}
	//check whether the purchase is cached in local storage
	public static boolean checkStoragePurchase(Activity activity){
		return billingUtil.getPurchaseStorage(activity).getBoolean(HAS_PURCHASED_3dhealth_full_version, false);
	}
	public static SharedPreferences getPurchaseStorage(Activity activity){
		// Mode 0 is MODE_PRIVATE; the first caller's application context builds the instance,
		// which is shared from then on.
		if(purchaseStorage == null)
			purchaseStorage = activity.getApplicationContext().getSharedPreferences(PURCHASE_STORAGE_NAME, 0);
		return purchaseStorage;
	}
	public static void BuyProduct(Activity activity, String PRODUCT_ID){
		if(PRODUCT_ID.equalsIgnoreCase(android_test_purchased) )
			BillingController.requestPurchase(activity, PRODUCT_ID, true, null);
		else
			BillingController.requestPurchase(activity, PRODUCT_ID, false, null);
	}
	
	public static void restoreTransactions(Context context){
	    // A fresh nonce is made for each restore request.
	    long nonce = Security.generateNonce();
	    BillingService.restoreTransations(context, nonce);
	}
	
	private static void onBillingChecked(boolean supported,Activity activity) {
		// Transactions are restored only when billing is supported; otherwise the result is just
		// logged.
		if(supported)
			restoreTransactions(activity);
		else
			Log.i("billing","Billing not allowed from this app");
	}

	private static void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		Log.i("billing","onPurchaseStateChanged() itemId: " + itemId + " state:" + state);
		// The same fixed key is written whatever itemId was bought, so any PURCHASED event sets
		// the full version flag.
		if(state.equals(Transaction.PurchaseState.PURCHASED)){
			SharedPreferences.Editor editor = purchaseStorage.edit();
			editor.putBoolean(HAS_PURCHASED_3dhealth_full_version, true);
			editor.commit();
		}
	}
	
	private static void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		Log.i("billing","onRequestPurchaseResponse() itemId: " + itemId + " response:" + response);
	}
	
	private static void onSubscriptionChecked(boolean supported) {
		Log.i("billing","onSubscriptionChecked()");

	}

	public static Dialog createDialog(int titleId, int messageId,Activity activity) {
	    	// A non-cancelable warning dialog whose single OK button only closes it; title and
	    	// message are string resource ids.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	builder.setTitle(titleId)
	    	.setIcon(android.R.drawable.stat_sys_warning)
	    	.setMessage(messageId)
	    	.setCancelable(false)
	    	.setPositiveButton(android.R.string.ok, null);
	    	return builder.create();
	}
	


}
