/*
 * Fills a LinearLayout with one banner ad from AdMob or Facebook Audience Network, choosing the
 * network and whether to retry on the other one from the stored show-sequence code. showBanner is
 * the entry point: it does nothing without an active network or unless the ad-show flag is "true",
 * then dispatches to one of four static helpers. Each helper builds an ad view with the ID AdPrefs
 * returns, raises the matching counters, replaces the layout's contents with the view and starts
 * loading. The fallback helpers call the other network's plain helper on failure, and the plain
 * ones have no error handling, so at most one retry happens per call.
 */
package com.Video.Magic.v.FlyVideo.adclass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class BannerAds {

    static String TAG = "_Ad_config_banner_";

    /**
     * Selects the ad size, a standard banner or a medium rectangle 250 high, and on Facebook also
     * which ID list and counter are used.
     */
    public enum BannerType {
        BANNER_SMALL,BANNER_RECTANGLE
    }

    private static void showFbBanner(Context context, LinearLayout layout,BannerType bannerType){
        Log.d(TAG, "InitAd_f: ");
        AdView adView;

        // The ID is read before its counter is raised, so this view uses the current entry and the
        // next call gets the next one. The default branch cannot be reached with the two enum
        // values and would raise no counter.
        switch (bannerType){
            case  BANNER_SMALL:
                adView = new AdView(context, AdPrefs.getFbBannerId(context), AdSize.BANNER_HEIGHT_50);
                AdPrefs.incrementFbBannerCount(context);
                break;
            case BANNER_RECTANGLE:
                adView = new AdView(context, AdPrefs.getFbRectangleId(context), AdSize.RECTANGLE_HEIGHT_250);
                AdPrefs.incrementFbRectangleCount(context);
                break;
            default: adView = new AdView(context, AdPrefs.getFbBannerId(context), AdSize.BANNER_HEIGHT_50);
        }
         // Clearing first makes the new view the layout's only child, replacing any earlier ad.
         layout.removeAllViews();
         layout.addView(adView);
         // Loads with no listener, so a failure leaves the empty view in place and nothing else is
         // tried.
         adView.loadAd();
         // Raises the total that showBanner uses to alternate networks in sequences 5 and 6.
         AdPrefs.incrementAllBannerCount(context);
    }

    private static void showFbBannerWithFallback(Context context, LinearLayout layout,BannerType bannerType){
        Log.d(TAG, "InitAd_f_g: ");
        AdView adView;
        switch (bannerType){
            case BANNER_SMALL:  adView = new AdView(context, AdPrefs.getFbBannerId(context), AdSize.BANNER_HEIGHT_50);
                AdPrefs.incrementFbBannerCount(context);
                break;
            case BANNER_RECTANGLE:  adView = new AdView(context, AdPrefs.getFbRectangleId(context), AdSize.RECTANGLE_HEIGHT_250);
                AdPrefs.incrementFbRectangleCount(context);
                break;
            default:  adView = new AdView(context, AdPrefs.getFbBannerId(context), AdSize.BANNER_HEIGHT_50);
        }
        layout.removeAllViews();
        layout.addView(adView);

        // On a Facebook error, retries once with a plain AdMob banner in the same layout; that
        // call clears this view first.
        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d(TAG, "onError_fb: "+adError.getErrorMessage());
                showAdMobBanner(context,layout,bannerType);
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };

        adView.loadAd(adView.buildLoadAdConfig().withAdListener(listener).build());
        AdPrefs.incrementAllBannerCount(context);
    }

    private static void showAdMobBanner(Context context, LinearLayout layout,BannerType bannerType){
        Log.d(TAG, "InitAd_g: ");

        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);

        // Small and rectangle both draw from the AdMob banner list and counter. The counter is
        // raised before getAdmobBannerId reads it, so with a count of 0 and a list "a,b" the first
        // banner uses index 1, "b".
        switch (bannerType){
            case BANNER_SMALL:adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                AdPrefs.incrementAdmobBannerCount(context);
                break;
            case BANNER_RECTANGLE:adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                AdPrefs.incrementAdmobBannerCount(context);
                break;
            default: adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        }
        adView.setAdUnitId(AdPrefs.getAdmobBannerId(context));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AdPrefs.incrementAllBannerCount(context);
        layout.removeAllViews();
        layout.addView(adView);

    }
    private static void showAdMobBannerWithFallback(Context context, LinearLayout layout,BannerType bannerType){
        Log.d(TAG, "InitAd_g_f: ");
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
        switch (bannerType){
            case BANNER_SMALL:adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                               AdPrefs.incrementAdmobBannerCount(context);
                                break;
            case BANNER_RECTANGLE:adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                                AdPrefs.incrementAdmobBannerCount(context);
                                 break;
            default: adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        }
        adView.setAdUnitId(AdPrefs.getAdmobBannerId(context));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AdPrefs.incrementAllBannerCount(context);
        layout.removeAllViews();
        layout.addView(adView);
        // On failure, falls back once to a plain Facebook banner, which clears this view and
        // raises the total again.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(TAG, "onAdFailedToLoad:ad_mob "+loadAdError.getCause());
                showFbBanner(context,layout,bannerType);
            }
        });

    }

    /**
     * Returns false when there is no active network or it is not connected, which makes showBanner
     * do nothing.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Instance method over static helpers; the layout is cleared only when a helper runs, so a
     * skipped call leaves its current contents.
     */
    public void showBanner(Context context, LinearLayout ll, BannerType ban_type){

             if (isNetworkConnected(context) && AdPrefs.getIsAdShow(context).equalsIgnoreCase("true")) {

                 // Sequences 5 and 6 alternate networks by the total banner count
                 switch (AdPrefs.getAdShowSequence(context)) {
                     // Codes 1 to 4 pick a fixed path; any other value, including the empty
                     // default, matches no case and shows nothing.
                     case "1": showAdMobBanner(context,ll,ban_type); break;
                     case "2": showFbBanner(context,ll,ban_type); break;
                     case "3": showAdMobBannerWithFallback(context,ll,ban_type); break;
                     case "4": showFbBannerWithFallback(context,ll,ban_type); break;
                     case "5":
                             Log.d(TAG, "ShowBanner:5 "+AdPrefs.getAllBannerCount(context));
                             // An even total picks AdMob first. Each show adds 1, but a fallback
                             // adds another: from 0, AdMob moves it to 1, and on failure Facebook
                             // moves it to 2, so the next call starts with AdMob again.
                             if(AdPrefs.getAllBannerCount(context)%2 == 0){
                                 showAdMobBannerWithFallback(context,ll,ban_type);
                             }else {
                                 showFbBannerWithFallback(context,ll,ban_type);
                             } break;
                     case "6":
                             Log.d(TAG, "ShowBanner:6 "+AdPrefs.getAllBannerCount(context));
                             // Same parity choice without fallbacks, so each banner call adds
                             // exactly 1; native requests raise the same total and also shift the
                             // parity.
                             if(AdPrefs.getAllBannerCount(context)%2 == 0){
                                 showAdMobBanner(context,ll,ban_type);
                             }else {
                                 showFbBanner(context,ll,ban_type);
                             }break;
                 }
             }

         }
}
