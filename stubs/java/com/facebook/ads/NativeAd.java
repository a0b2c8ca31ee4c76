// Stand-in for the Facebook Audience Network SDK (no fill): only the members the app calls.
package com.facebook.ads;

import android.content.Context;

/**
 * A native ad. No ad ever loads: each loadAd ends in the listener's onError.
 */
public class NativeAd implements Ad {

    private final String placementId;
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /**
     * Answers with a no-fill error on the main looper, after this call returns.
     */
    public void loadAd(NativeLoadAdConfig config) {
        NoFill.post(this, () -> listener);
    }

    public class NativeAdLoadConfigBuilder {

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener adListener) {
            listener = adListener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig();
        }
    }

    /**
     * The settings of one load.
     */
    public class NativeLoadAdConfig {
    }
}
