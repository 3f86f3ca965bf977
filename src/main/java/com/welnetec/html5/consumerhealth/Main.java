/*
 * Hosts bundled HTML pages in one WebView and lets page scripts call this activity as
 * "myJSInterface" to open the 3D screen, play videos, retitle the action bar and ask for a
 * purchase. Static fields record which phone view is showing, so that Up and Back can step out of
 * video screens correctly. Purchase state from billingUtil picks which of four start pages loads
 * and which title is shown. Billing callbacks reload the full index page once a purchase is
 * confirmed, and VideoPlayer's result code 888 resets the title.
 */
package com.welnetec.html5.consumerhealth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welnetec.html5.consumerhealth.ihb.Test3d;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class Main extends ActionBarActivity implements IBillingObserver  {
	/**
	 * Held statically, so the view and the navigation fields below outlive any one instance of the
	 * activity; each onCreate replaces it with the new layout's view.
	 */
	private static WebView webView;

    private static String currentVideoTitle="";
    private static String currentVideoMenuPath="";
    private static String currentMenuTitle="";
    /**
     * Expected values are MainPage, VideoMenu, VideoDetails or Video, compared case-insensitively
     * in PhoneSafeGoBack; any other value falls through to a plain goBack there.
     */
    private static String currentPhoneBrowserView="MainPage";

	@SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        webView = (WebView)findViewById(R.id.fullscreen_content);

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports 0 to 100 while the activity progress scale runs to 10000, so 50
                // percent becomes 5000.
                setProgress(newProgress*100);
            }
        });

        // Methods annotated with @JavascriptInterface become callable from page scripts as
        // myJSInterface.methodName(...).
        webView.addJavascriptInterface(this, "myJSInterface");
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Class<?> clazz = webView.getSettings().getClass();
            Method method = null;
            try {
                method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            if (method != null) {
                try {
                    method.invoke(webView.getSettings(), true);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        billingUtil.register(this);

        // Four start pages: tablet or phone, each in a purchased or preview form; "tablet" means a
        // screen size class of large or more.
        if (billingUtil.hasPurchasedProduct(this, billingUtil.full_version)){
            if(isTablet(getApplicationContext()))
                webView.loadUrl("file:///android_asset/www/index.htm");
            else {
                // Phone pages get the bitmap background behind a transparent WebView, and only
                // above API 13.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                    webView.setBackgroundDrawable( null );
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.setBackgroundResource(R.drawable.bg_main_1);
                }
                webView.loadUrl("file:///android_asset/www/index_phone.htm");
            }
        }
        else {
            if(isTablet(getApplicationContext()))
                webView.loadUrl("file:///android_asset/www/Homepage_purchase.htm");
            else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                    webView.setBackgroundDrawable( null );
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.setBackgroundResource(R.drawable.bg_main_1);
                }
                webView.loadUrl("file:///android_asset/www/Homepage_purchase_phone.htm");
            }
        }

        setMainPageTitle();

    }
    /**
     * Shows the Up arrow and chooses title and icon by purchase state; the purchase check may
     * query billing again when no cached flag exists.
     */
    private void setMainPageTitle(){
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        if(billingUtil.hasPurchasedProduct(this,billingUtil.full_version)){
            actionbar.setTitle("Cardiora 3d Health");
            actionbar.setIcon(R.drawable.full_version);
        }
        else
            actionbar.setTitle("Cardiora 3d Health PREVIEW");
    }
    /**
     * Masks out the size bits of screenLayout; the size constants rise from small to xlarge, so
     * large and xlarge both count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
	
    /**
     * The Up arrow runs the same back logic as the Back key; other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                PhoneSafeGoBack();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
    /**
     * Does nothing when the WebView has no history. From VideoMenu it pops one page and restores
     * the main title and state; from a video screen it returns to the menu and sets the state to
     * VideoMenu.
     */
    private void PhoneSafeGoBack(){
        if(webView.canGoBack()) {
            if (currentPhoneBrowserView.equalsIgnoreCase("MainPage")) {
                Log.d("currentPhoneBrowserView", "MainPage");
                webView.goBack();
            }
            else if(currentPhoneBrowserView.equalsIgnoreCase("VideoMenu")) {
                Log.d("currentPhoneBrowserView","VideoMenu");
                webView.goBack();
                setMainPageTitle();//reset main page title
                currentPhoneBrowserView = "MainPage";
            }
            else if(currentPhoneBrowserView.equalsIgnoreCase("VideoDetails") || currentPhoneBrowserView.equalsIgnoreCase("Video")) {
                // On a phone the saved menu page is reloaded rather than popping history, and
                // onLaunchPhoneVieoMenu is reused to restore the menu title and saved state; a
                // tablet simply pops one page.
                if(! isTablet(getApplicationContext())) {
                    //go back to video menu
                    webView.loadUrl("file:///android_asset/www/" + currentVideoMenuPath);
                    onLaunchPhoneVieoMenu(currentVideoMenuPath, currentMenuTitle);
                }
                else{
                    webView.goBack();
                }
                currentPhoneBrowserView = "VideoMenu";
                Log.d("currentPhoneBrowserView", currentPhoneBrowserView);
            }
            else
                webView.goBack();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Branches on resultCode, not requestCode; 888 is what VideoPlayer sets when playback ends
        // or Back is pressed.
        if (resultCode == 999) {
            // start a purchase of the full version
            onPurchase();
        } else if (resultCode == 888) {
            // return from video playing; reset title
            setMainPageTitle();
        }
    }

    @JavascriptInterface
    public void onIHBClick() {
        // Started for a result so its result code reaches onActivityResult.
        Intent myIntent = new Intent(this, Test3d.class);
        startActivityForResult(myIntent, 0);
    }

    @JavascriptInterface
    public void showPurchaseDialog() {
        // Buy closes the dialog and starts the purchase through onPurchase; No Thanks only closes
        // it.
        AlertDialog myPurchasePrompt = new AlertDialog.Builder(this).create();
        myPurchasePrompt.setTitle(getString(R.string.purchaseTitle));
        myPurchasePrompt.setMessage(getString(R.string.purchaseMessage));
        myPurchasePrompt.setIcon(R.drawable.icon);
        myPurchasePrompt.setButton(AlertDialog.BUTTON_POSITIVE, "Buy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onPurchase();
            }
        });
        myPurchasePrompt.setButton(AlertDialog.BUTTON_NEGATIVE, "No Thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        myPurchasePrompt.show();

    }
    @JavascriptInterface
    public void enterVideoRoom(String title) {
        // Script calls arrive on a background thread, so the title change is posted to the UI
        // thread. Underscores become spaces, e.g. Heart_Valves shows as Heart Valves; title must
        // not be null.
        currentPhoneBrowserView = "VideoDetails";
        currentVideoTitle=title.replaceAll("_", " ");
        runOnUiThread(new Runnable(){
            public void run() {
                ActionBar actionbar = getSupportActionBar();
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setTitle("Cardiora 3d Health - " +currentVideoTitle);
            }
        });

    }
    @JavascriptInterface
    public void enterTabletVideoRoom(String title) {
        // Unlike enterVideoRoom this sets VideoMenu, so a later Back on a tablet just pops
        // history.
        currentPhoneBrowserView = "VideoMenu";
        currentVideoTitle=title.replaceAll("_", " ");
        runOnUiThread(new Runnable(){
            public void run() {
                ActionBar actionbar = getSupportActionBar();
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setTitle("Cardiora 3d Health - " + currentVideoTitle);
            }
        });

    }

    @JavascriptInterface
    public void onLaunchPhoneVieoMenu(String path, String title) {
        // Saves the menu page path, relative to www/, and its title so PhoneSafeGoBack can reload
        // this menu when leaving a video; PhoneSafeGoBack also calls this method directly.
        currentVideoMenuPath=path;
        currentMenuTitle=title;
        currentPhoneBrowserView = "VideoMenu";
        runOnUiThread(new Runnable(){
            public void run() {
                ActionBar actionbar = getSupportActionBar();
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setTitle("Cardiora 3d Health - " + currentMenuTitle);
            }
        });
    }
    @JavascriptInterface
    public void onLaunchPhoneVieo(String path, String title){
        // The state becomes Video even when the purchase dialog is shown instead of playback.
        currentPhoneBrowserView = "Video";
        if(billingUtil.hasPurchasedProduct(this, billingUtil.full_version) || path.contains("How_your_heart_works") ) {
            Intent intent = new Intent(this, VideoPlayer.class);
            path=path.replace("https", "http");
            intent.putExtra("filePath", path);
            intent.putExtra("title", title);
            startActivityForResult(intent, 888);
        }
        else {
            showPurchaseDialog();
        }
    }

    public void onPurchase() {
        // Requests the full version; the result comes back through the billing observer callbacks.
        billingUtil.BuyProduct(this, billingUtil.full_version);
    }

    public void onBackPressed(){
        // The activity is only left when the WebView has no history to pop.
        if(webView.canGoBack())
            PhoneSafeGoBack();
        else
            super.onBackPressed();
    }

    /**
     * Reached through the observer built in billingUtil.register, before billingUtil caches the
     * flag; a PURCHASED state switches the page to index.htm.
     */
    public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
        Log.d("3dHealth", "onPurchaseStateChanged:"+state);
        if(state.equals(Transaction.PurchaseState.PURCHASED))
            webView.loadUrl("file:///android_asset/www/index.htm");
    }

    public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
        Log.d("3dHealth","onRequestPurchaseResponse:"+response);
    }

    public void onBillingChecked(boolean supported) {
    }

    public void onSubscriptionChecked(boolean supported) {
    }

    public void onTransactionsRestored() {
        webView.loadUrl("file:///android_asset/www/index.htm");
    }

    public void onPurchaseIntent(String itemId, PendingIntent purchaseIntent) {
    }
}
