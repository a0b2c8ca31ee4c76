/*
 * Shows one interstitial per showAd call, from either the AdMob or the Facebook network as the
 * stored sequence setting chooses, and reports the end of the attempt through
 * AdClosedListener.onFinished. showAd picks the starting network, shows a preloaded ad or starts a
 * load behind a loading dialog, and then attaches that network's listener. The load callback shows
 * the ad, and the failure callback may hand over to the other network's load and listener. Both
 * paths share the ad objects, the dialog, the caller's listener and isFirstLoad, and the close
 * callbacks update the stored counters and start the next preload.
 */
package com.Video.Magic.v.FlyVideo.adclass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.Video.Magic.v.FlyVideo.adclass.dialog.LoadingDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdCallbacks {
    Context context;
    com.facebook.ads.InterstitialAd facebookInterstitial;
    LoadingDialog loadingDialog;
    /*The listener we are going to use to dispatch our events. */
    AdClosedListener listener;
    /* Allows a single fallback to the other network in sequence "5" */
    boolean isFirstLoad=true;
    String logTag="_ad_config_";
    private InterstitialAd admobInterstitial;

    /**
     * Both ad objects are built at once so showAd can query their loaded state; nothing is loaded
     * until showAd or a close callback starts a load.
     */
    public AdCallbacks(Context context){
        this.context=context;
        initAds();
    }

    private void setupAdmobListener() {
        // The listener is attached only when none is set; after a close the AdMob object is
        // rebuilt, so the next showAd finds it without a listener and attaches this one again.
        if (admobInterstitial.getAdListener()==null)
        {
            Log.d(logTag, "Admob_inter_ad_Listener: ");
            admobInterstitial.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.d(logTag, "onAdClosed: ");
                    dismissLoadingDialog();
                    notifyListener();
                    // In sequences "5" and "6" the shared counter advances after each closed ad,
                    // so its parity sends the next showAd to the other network.
                    if (AdPrefs.getAdShowSequence(context).equalsIgnoreCase("5") ||
                            AdPrefs.getAdShowSequence(context).equalsIgnoreCase("6"))
                        AdPrefs.incrementAllInterCount(context);
                    AdPrefs.incrementAdmobInterCount(context);
                    // A fresh AdMob object is built and loaded so the next showAd can show it at
                    // once; the caller has already been notified, so this load runs in the
                    // background.
                    reinitAdmobAd();
                    loadAdmobAd();
                    // The rebuilt object is left without a listener, so its background load does
                    // not show an ad by itself; showAd attaches the listener when one is wanted.
                    admobInterstitial.setAdListener(null);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.d(logTag, "onAdFailedToLoad:er_code "+errorCode);
                    // Sequence "3" falls back to Facebook on every failure, while "5" does so once
                    // per showAd, guarded by isFirstLoad so two failing networks cannot keep
                    // handing over to each other; any other sequence ends the attempt here.
                    if (AdPrefs.getAdShowSequence(context).
                            equalsIgnoreCase("3")){
                        if (!facebookInterstitial.isAdLoaded()) {
                            loadFacebookAd();
                            showLoadingDialog();
                        } else facebookInterstitial.show();
                    } else if (isFirstLoad && AdPrefs.getAdShowSequence(context).
                            equalsIgnoreCase("5")){
                        isFirstLoad=false;
                        if (!facebookInterstitial.isAdLoaded()) {
                            loadFacebookAd();
                            showLoadingDialog();
                        } else facebookInterstitial.show();
                    }else {
                        if (AdPrefs.getAdShowSequence(context).
                                equalsIgnoreCase("6")){
                            // In "6" a failed load still advances the counter, so the next showAd
                            // starts on Facebook instead of retrying AdMob.
                            AdPrefs.incrementAllInterCount(context);
                        }
                        dismissLoadingDialog();
                        notifyListener();
                        return;}
                    // Reached only after a Facebook fallback was started, and after loadFacebookAd
                    // replaced the object, so the listener lands on the ad that is loading.
                    setupFacebookListener();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d(logTag, "onAdLoaded: "); dismissLoadingDialog();
                    // Showing straight from the load callback lets an ad fetched while the dialog
                    // is up appear without a second showAd call.
                    admobInterstitial.show();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        }
    }
    private void notifyListener() {
        // Closing, a final failure and a skipped ad all end here, so the caller can move on in
        // each case.
        if (listener!=null) listener.onFinished();
        else Log.d(logTag, "ChangeFragment: listener is null ");
    }
    private void setupFacebookNullListener() {
        Log.d(logTag, "FB_inter_ad_null_listener: ");
        // withAdListener sets the listener on the ad at once, so this clears it on the freshly
        // preloaded ad: that load's result reaches no listener until showAd attaches a new one.
        facebookInterstitial.buildLoadAdConfig().withAdListener(null).build();
    }

    private void setupFacebookListener() {
        Log.d(logTag, "Fb_inter_ad_Listener: ");
        // The listener goes on the current Facebook object; since loadFacebookAd replaces that
        // object, this must run after any load started in the same call, as showAd and the AdMob
        // failure path do.
        facebookInterstitial.buildLoadAdConfig().withAdListener( new InterstitialAdListener()
        {
            @Override
            public void onAdClicked(Ad ad) {}
            @Override
            public void onAdLoaded(Ad ad) {
                dismissLoadingDialog();
                facebookInterstitial.show();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(logTag, "onError:fb "+adError.getErrorMessage()+"is first load "+isFirstLoad);

                // Mirrors the AdMob failure path: "4" falls back to AdMob on every failure, "5"
                // once per showAd, and "6" only advances the counter before the attempt ends.
                if (AdPrefs.getAdShowSequence(context).
                        equalsIgnoreCase("4")) {
                    if (!admobInterstitial.isLoaded())
                    {
                        loadAdmobAd();
                        showLoadingDialog();
                    }
                    else admobInterstitial.show(); }
                else if (isFirstLoad &&
                        AdPrefs.getAdShowSequence(context).
                        equalsIgnoreCase("5"))
                {
                    isFirstLoad=false;
                    if (!admobInterstitial.isLoaded())
                    {
                        loadAdmobAd();
                        showLoadingDialog();
                    }
                    else admobInterstitial.show();
                } else {
                    if (AdPrefs.getAdShowSequence(context).
                            equalsIgnoreCase("6")){
                        AdPrefs.incrementAllInterCount(context);
                    }
                    dismissLoadingDialog();
                    notifyListener();
                    return;}
                // Attaches only if the AdMob object has no listener, so one left from an earlier
                // showAd is kept.
                setupAdmobListener();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.d(logTag, "onInterstitialDismissed:fb ");
                if (AdPrefs.getAdShowSequence(context).
                        equalsIgnoreCase("5") ||
                        AdPrefs.getAdShowSequence(context).
                                equalsIgnoreCase("6"))
                    AdPrefs.incrementAllInterCount(context);
                AdPrefs.incrementFbInterCount(context);
                // The caller is notified before the next load starts, so it does not wait on the
                // network.
                notifyListener();
                // A new Facebook object is loaded for the next showAd, and its listener is cleared
                // right after so that load does not show itself.
                loadFacebookAd();
                setupFacebookNullListener();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                dismissLoadingDialog();
            }

            @Override
            public void onLoggingImpression(Ad ad) {}
        }).build(); }

    private void dismissLoadingDialog(){
        if (loadingDialog!=null)
            loadingDialog.dismiss();
    }

    private void initAds() {
        admobInterstitial = new InterstitialAd(context);
        admobInterstitial.setAdUnitId(AdPrefs.getAdmobInterId(context));
        // Built here but loaded only on demand; loadFacebookAd replaces this object each time.
        facebookInterstitial = new com.facebook.ads.InterstitialAd(context,AdPrefs.getFbInterId(context));
    }
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so that is checked before
        // isConnected.
        return (cm.getActiveNetworkInfo() != null) && (cm.getActiveNetworkInfo().isConnected());
    }
    private  void loadAdmobAd(){
        Log.d(logTag, "LoadAdmob_inter_ad: "); AdRequest request = new AdRequest.Builder().build();
        admobInterstitial.loadAd(request); }
    private void loadFacebookAd(){
        Log.d(logTag, "LoadFb_inter_ad: ");
        // Each load uses a new object, so later loaded-state and listener calls must go through
        // the field, not an earlier reference.
        facebookInterstitial = new com.facebook.ads.InterstitialAd(context,AdPrefs.getFbInterId(context));
        facebookInterstitial.loadAd(); }

    private void reinitAdmobAd(){
        Log.d(logTag, "ReInitAdmobAd: "); admobInterstitial=null;
        admobInterstitial = new InterstitialAd(context);
        admobInterstitial.setAdUnitId(AdPrefs.getAdmobInterId(context)); }

    private void showLoadingDialog() {
        // The dialog is created by showAd, so before the first showAd this does nothing.
        if (loadingDialog != null) loadingDialog.show(); }

    public interface AdClosedListener {
        void onFinished(); }

    public void showAd(Context context, AdClosedListener callback) {
        Log.d(logTag, "ShowAd:");
        this.loadingDialog=new LoadingDialog(context);
        this.listener=callback;
        // With no connection or ads switched off, the caller is told at once and no ad object is
        // touched.
        if (!isNetworkConnected() || AdPrefs.getIsAdShow(context).equalsIgnoreCase("false")){
            notifyListener();
            return; }
            switch (AdPrefs.getAdShowSequence(context)){
            case "1":
            case "3":
                if (admobInterstitial.isLoaded()){
                    admobInterstitial.show(); }
                else {
                    loadAdmobAd();
                    showLoadingDialog();
                }
                setupAdmobListener();
                break;
            case "2":
            case "4":
                if (facebookInterstitial.isAdLoaded()){
                    facebookInterstitial.show();
                } else {
                    loadFacebookAd();
                    showLoadingDialog();
                } setupFacebookListener();
                break;
            case "5":
            case "6":
                // Reset for each call so the "5" sequence gets one fallback per showAd.
                isFirstLoad=true;
                Log.d(logTag, "select "+AdPrefs.getAdShowSequence(context)+" :all ad counter "+AdPrefs.getAllInterCount(context));
                // Even counts start with AdMob and odd with Facebook; for example a count of 4
                // shows AdMob, the close makes it 5, and the next showAd shows Facebook.
                if (AdPrefs.getAllInterCount(context)%2==0){
                    if (admobInterstitial.isLoaded()){
                        admobInterstitial.show();
                    } else {
                        loadAdmobAd();
                        showLoadingDialog();
                    }
                    setupAdmobListener();
                } else {
                    if (facebookInterstitial.isAdLoaded()){
                        facebookInterstitial.show();
                    } else {
                        loadFacebookAd();
                        showLoadingDialog();
                    }
                    setupFacebookListener();
                } break;
            // An unknown sequence value shows nothing and only notifies the caller.
            default: notifyListener();
                break; }
    }}
