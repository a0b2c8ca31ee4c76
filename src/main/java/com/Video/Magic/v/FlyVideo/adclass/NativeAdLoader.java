package com.Video.Magic.v.FlyVideo.adclass;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Loads one AdMob native ad with the native id from AdPrefs and shows it in the given layout. A
 * failed load leaves the layout as it was and is passed to the error listener.
 */
public class NativeAdLoader {

    static String TAG = "_Ad_config_native_";

    public interface NativeAdErrorListener {
        void onAdError();
    }

    private Activity activity;
    private LinearLayout layout;
    private NativeAdErrorListener errorListener;

    public NativeAdLoader(Activity activity, LinearLayout layout, NativeAdErrorListener errorListener) {
        this.activity = activity;
        this.layout = layout;
        this.errorListener = errorListener;
    }

    public void loadNativeAd(final NativeAds.NativeType natType) {
        AdLoader adLoader = new AdLoader.Builder(activity, AdPrefs.getAdmobNativeId(activity))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        showAd(unifiedNativeAd, natType);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.d(TAG, "onAdFailedToLoad_admob_native: " + error.getMessage());
                        if (errorListener != null)
                            errorListener.onAdError();
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Replaces the layout's content with the ad; heights are the same fixed pixel values as the
     * Facebook natives in NativeAds, 300 for small and 600 for big.
     */
    private void showAd(UnifiedNativeAd nativeAd, NativeAds.NativeType natType) {
        UnifiedNativeAdView adView = new UnifiedNativeAdView(activity);
        adView.setNativeAd(nativeAd);
        layout.removeAllViews();
        int height = natType == NativeAds.NativeType.NATIVE_SMALL ? 300 : 600;
        layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }
}
