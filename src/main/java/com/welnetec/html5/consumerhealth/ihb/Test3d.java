/*
 * Hosts a Unity 3D player inside an Android activity and only loads scenes once a purchase check
 * passes. The player sits in a static field, so a later instance of the activity reuses it:
 * onCreate either builds and initialises the player or resumes it and moves its view into the new
 * content view. The pause, resume and configuration callbacks forward to the player. LoadScene
 * sends a Unity message when billingUtil reports the product as bought, and otherwise posts the
 * purchase dialog to the UI thread. Choosing Buy ends the activity with result code 999, and
 * freeMemory quits the shared player.
 */
package com.welnetec.html5.consumerhealth.ihb;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.welnetec.html5.consumerhealth.R;
import com.welnetec.html5.consumerhealth.billingUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class Test3d extends UnityPlayerActivity implements IBillingObserver {
	private static final String purchaseID =
			"3dhealth_full_version";
	/**
	 * Static, so it outlives each activity instance and is shared by all of them until freeMemory
	 * quits it.
	 */
	private static UnityPlayer unityPlayer;
	private static boolean isPhone = false;
	

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(unityPlayer==null){
			unityPlayer= new UnityPlayer(this);
			// Falls back to mode 2 when the player settings hold no gles_mode value.
			int glesMode = unityPlayer.getSettings().getInt("gles_mode", 2);
			unityPlayer.init(glesMode, false);
			View playerView = unityPlayer.getView();
			setContentView(playerView);
			playerView.requestFocus();
		}
		else {
			unityPlayer.resume();
			View playerView = unityPlayer.getView();
			((ViewGroup) playerView.getParent()).removeView(playerView);
			setContentView(playerView);
			playerView.requestFocus();
		}
		// Buyers start straight in SkeletalSystem; LoadScene repeats the purchase check itself.
		if (billingUtil.hasPurchasedProduct(this, purchaseID)) {
			LoadScene("SkeletalSystem");
		}
		// Cached once per creation: a normal-size phone layout gives isPhone true, while large or
		// xlarge gives false.
		isPhone = isTablet(getApplicationContext()) ? false : true;

	}
	@Override
	public void onResume() {
		super.onResume();
		unityPlayer.resume();
	}

	public void onBackPressed() {
		Log.d("debug","here!");
		if (unityPlayer!=null){
			unityPlayer.pause();
		}
		finish();

	}
	@Override
	protected void onPause() {
		super.onPause();
		unityPlayer.pause();
	}

	public void Help(){
		// Dialogs must be built on the UI thread, so the call is posted there whatever thread
		// invokes Help.
		runOnUiThread(new Runnable() {

			public void run() {
				showHelpDialog();
			}
		});
	}
	public void LoadScene(String id){
		if(billingUtil.hasPurchasedProduct(this, purchaseID)){
			UnityPlayer.UnitySendMessage("LoadObjectAssetLoader","LoadSceneFromAndroid", id);
		}else{
			runOnUiThread(new Runnable() {

				public void run() {
					showPurchaseDialog();
				}
			});
		}
	}

	public boolean isPhoneBool() {
		// Recomputes from the player's context on each call, unlike isPhone, which reads the flag
		// cached in onCreate.
		return isTablet(unityPlayer.getContext()) ? false : true;
	}

	public int isPhone() {
		return isPhone ? 1 : 0;
	}

	public boolean isTablet(Context context) {
		// Masks screenLayout down to its size bits and compares the size class, so LARGE and
		// XLARGE both count as tablet.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

	}

	public void showPurchaseDialog()
	{

		AlertDialog myPurchasePrompt = new AlertDialog.Builder(this).create();

		myPurchasePrompt.setTitle(getString(R.string.purchaseTitle));
		myPurchasePrompt.setMessage(getString(R.string.purchaseMessage));
		myPurchasePrompt.setIcon(R.drawable.icon);

		myPurchasePrompt.setButton(AlertDialog.BUTTON_POSITIVE, "Buy",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						onPurchase();
					}
				});

		myPurchasePrompt.setButton(AlertDialog.BUTTON_NEGATIVE, "No Thanks",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});

		myPurchasePrompt.show();

	}

	public void showHelpDialog()
	{

		AlertDialog myHelpPrompt = new AlertDialog.Builder(this).create();

		myHelpPrompt.setTitle("3d Health Instructions: IHB");
		myHelpPrompt.setMessage("Tap an object to select it.  Use the top buttons to Hide, make Transparent, or Isolate the selection.\n" +
				"The Undo and Reset all buttons allow you to undo your actions.\n\n" +
				"Select a different body system using the bottom menu, tap it to bring it up. \n\n" +
				"The skin on-off toggle shows or hides the body outline.");
		myHelpPrompt.setIcon(R.drawable.icon);

		myHelpPrompt.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

					}
				});

		myHelpPrompt.show();

	}

	@Override
	public void onBillingChecked(boolean supported) {

	}

	@Override
	public void onSubscriptionChecked(boolean supported) {
		
	}

	@Override
	public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {

	}

	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {

	}

	@Override
	public void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode response) {

	}

	@Override
	public void onTransactionsRestored() {

	}

	/**
	 * Makes no billing request here; it only ends this activity with result code 999 for whichever
	 * activity started it.
	 */
	public void onPurchase() {
		setResult(999);
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		unityPlayer.configurationChanged(newConfig);
	}
	
	public static void freeMemory(){
		if (unityPlayer!=null){
			// Quits the player but leaves the field set, so a later onCreate takes the resume
			// branch with this same object.
			unityPlayer.quit();
		}
	}
}
