// Stand-in for the Google Mobile Ads SDK (no fill): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. No ad ever loads: each loadAd ends in the listener's onAdFailedToLoad.
 */
public class InterstitialAd {

    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers with a no-fill failure on the main looper, after this call returns.
     */
    public void loadAd(AdRequest request) {
        AdListener.postNoFill(this::getAdListener);
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Nothing is ever loaded, so there is nothing to show.
     */
    public void show() {
    }
}
