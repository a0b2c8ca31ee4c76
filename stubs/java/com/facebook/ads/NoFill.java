// Stand-in for the Facebook Audience Network SDK (no fill): only the members the app calls.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

/**
 * Delivers the no-fill error of every load.
 */
final class NoFill {

    private NoFill() {
    }

    /**
     * Posts onError(ad, NO_FILL) on the main looper, after the load call returns, to the listener
     * the ad has then, so one set right after loadAd still hears it.
     */
    static void post(final Ad ad, final Supplier<? extends AdListener> source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.get();
                if (listener != null)
                    listener.onError(ad, AdError.NO_FILL);
            }
        });
    }
}
