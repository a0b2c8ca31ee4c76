// Stand-in for the Facebook Audience Network SDK (no fill): only the members the app calls.
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad. No ad ever loads: each loadAd ends in the listener's onError. The listener is
 * the one given to {@link InterstitialAdLoadConfigBuilder#withAdListener}, which sets it on this
 * ad at once.
 */
public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * Answers with a no-fill error on the main looper, after this call returns.
     */
    public void loadAd() {
        NoFill.post(this, () -> listener);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Nothing is ever loaded, so there is nothing to show; returns false.
     */
    public boolean show() {
        return false;
    }

    public class InterstitialAdLoadConfigBuilder {

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            listener = adListener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig();
        }
    }

    /**
     * The settings of one load.
     */
    public class InterstitialLoadAdConfig {
    }
}
