/*
 * Shows one native ad in a LinearLayout, from AdMob through NativeAdLoader or from Facebook
 * Audience Network, using the same sequence codes, network check and ad-show flag as BannerAds.
 * Each helper first raises the all-banner count in AdPrefs, so native and banner requests together
 * drive the even/odd choice in sequences 5 and 6. Facebook natives are rendered with the SDK's
 * standard template and added only once loaded. The fallback helpers switch to the other network's
 * plain helper on error, giving at most one retry.
 */
package com.Video.Magic.v.FlyVideo.adclass;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

public class NativeAds {

    static String TAG = "_Ad_config_native_";
    /**
     * Sets the height of the Facebook native view, 300 or 600 pixels at full width, and is passed
     * on to NativeAdLoader for AdMob.
     */
    public enum NativeType {
        NATIVE_SMALL,NATIVE_BIG
    }

    private static void showFbNative(Activity activity, LinearLayout layout, NativeType natType){
        Log.d(TAG, "InitAd_f: ");
        // Counted before the load, so a failed request still moves the alternation on.
        AdPrefs.incrementAllBannerCount(activity);
        // Uses the whole stored native ID; unlike banners there is no list rotation or per-network
        // native counter.
        NativeAd  nativeAd = new NativeAd(activity,AdPrefs.getFbNativeId(activity));
        // Cleared now, while the ad view is added only in onAdLoaded, so the layout stays empty
        // until a load succeeds.
        layout.removeAllViews();

        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError_fb: "+adError.getErrorMessage());
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // NativeAdView.render builds the SDK's standard layout from the loaded ad.
                View adView = NativeAdView.render(activity, nativeAd);

                switch (natType){
                    case NATIVE_SMALL:layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));break;
                    case NATIVE_BIG: layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600));break;
                    // Not reachable with the two enum values; it would leave the layout empty.
                    default: return;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build());
    }

    private static void showFbNativeWithFallback(Activity activity, LinearLayout layout,  NativeType natType){
        Log.d(TAG, "InitAd_f_g: ");
        AdPrefs.incrementAllBannerCount(activity);
        NativeAd  nativeAd = new NativeAd(activity, AdPrefs.getFbNativeId(activity));
        layout.removeAllViews();

        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError_fb: "+adError.getErrorMessage());
               // Retries once with AdMob in the same layout; that path does not come back to
               // Facebook.
               showAdMobNative(activity,layout,natType);
            }
            @Override
            public void onAdLoaded(Ad ad) {
                View adView = NativeAdView.render(activity, nativeAd);

                switch (natType){
                    case NATIVE_SMALL:layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300));break;
                    case NATIVE_BIG: layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 600));break;
                    default: return;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build());
    }

    private static void showAdMobNative(Activity activity, LinearLayout layout, NativeType natType){
        Log.d(TAG, "InitAd_g: ");
        AdPrefs.incrementAllBannerCount(activity);
        // The loader gets the activity, the layout and the type; this listener only logs, so an
        // error reported here leads to no retry.
        new NativeAdLoader(activity, layout, new NativeAdLoader.NativeAdErrorListener(){

            @Override
            public void onAdError() {
                Log.d(TAG, "OnAdError:admob native ");
            }

        }).loadNativeAd(natType);
    }

    private static void showAdMobNativeWithFallback(Activity activity, LinearLayout layout,NativeType natType) {
        Log.d(TAG, "InitAd_g_f: ");
        AdPrefs.incrementAllBannerCount(activity);
        new NativeAdLoader(activity, layout, new NativeAdLoader.NativeAdErrorListener(){

            @Override
            public void onAdError() {
                Log.d(TAG, "OnAdError:admob native ");
                // Retries once with the plain Facebook native, which clears the layout and raises
                // the total again.
                showFbNative(activity,layout,natType);
            }

        }).loadNativeAd(natType);
    }

    /**
     * Returns false when there is no active network or it is not connected, which makes showNative
     * do nothing.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Same dispatch as showBanner; sequences 5 and 6 read the total that banners raise too, so the
     * parity depends on both kinds of request.
     */
    public void showNative(Activity activity, LinearLayout ll,NativeType natType){

        if (isNetworkConnected(activity) && AdPrefs.getIsAdShow(activity).equalsIgnoreCase("true")) {

            // Sequences 5 and 6 alternate networks by the total banner count
            switch (AdPrefs.getAdShowSequence(activity)) {
                case "1": showAdMobNative(activity,ll,natType);break;
                case "2": showFbNative(activity, ll,natType); break;
                case "3":  showAdMobNativeWithFallback(activity, ll,natType); break;
                case "4": showFbNativeWithFallback(activity, ll,natType); break;
                case "5":
                    Log.d(TAG, "ShowBanner:5 "+AdPrefs.getAllBannerCount(activity));
                    if(AdPrefs.getAllBannerCount(activity)%2 == 0){
                        showAdMobNativeWithFallback(activity,ll,natType);
                    }else {
                        showFbNativeWithFallback(activity, ll,natType);
                    } break;
                case "6":
                    Log.d(TAG, "ShowBanner:6 "+AdPrefs.getAllBannerCount(activity));
                    if(AdPrefs.getAllBannerCount(activity)%2 == 0){
                        showAdMobNative(activity, ll,natType);
                    }else {
                        showFbNative(activity,ll,natType);
                    } break;
            }
        }

    }
}
