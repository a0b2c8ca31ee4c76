// Stand-in for the Google Mobile Ads SDK (no fill): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view. It stays empty: each loadAd ends in the listener's onAdFailedToLoad.
 */
public class AdView extends FrameLayout {

    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers with a no-fill failure on the main looper, after this call returns.
     */
    public void loadAd(AdRequest request) {
        AdListener.postNoFill(() -> adListener);
    }
}
