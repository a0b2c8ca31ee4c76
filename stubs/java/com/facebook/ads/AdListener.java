// Stand-in for the Facebook Audience Network SDK (no fill): only the members the app calls.
package com.facebook.ads;

/**
 * Callbacks of a banner; the base of the interstitial and native listeners.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
