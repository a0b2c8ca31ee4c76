// Stand-in for the Google Mobile Ads SDK (no fill): only the members the app calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/**
 * Callbacks of a banner or interstitial; each does nothing until overridden. A failed load calls
 * both the older onAdFailedToLoad(int) and onAdFailedToLoad(LoadAdError), as the SDK does.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    /**
     * @deprecated the SDK's older form; use {@link #onAdFailedToLoad(LoadAdError)}.
     */
    @Deprecated
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    /**
     * Posts the no-fill failure to whichever listener getter returns at delivery time, on the main
     * looper after the load call has returned, so a listener set right after loadAd still hears it.
     */
    static void postNoFill(final Supplier<AdListener> listenerGetter) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = listenerGetter.get();
                if (listener == null)
                    return;
                LoadAdError error = LoadAdError.noFill();
                listener.onAdFailedToLoad(error.getCode());
                listener.onAdFailedToLoad(error);
            }
        });
    }
}
