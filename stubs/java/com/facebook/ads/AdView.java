// Stand-in for the Facebook Audience Network SDK (no fill): only the members the app calls.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A banner view. It stays empty: each loadAd ends in the listener's onError.
 */
public class AdView extends RelativeLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /**
     * Answers with a no-fill error on the main looper, after this call returns.
     */
    public void loadAd() {
        NoFill.post(this, () -> listener);
    }

    public void loadAd(AdViewLoadConfig config) {
        loadAd();
    }

    public class AdViewLoadConfigBuilder {

        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            listener = adListener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig();
        }
    }

    /**
     * The settings of one load.
     */
    public class AdViewLoadConfig {
    }
}
