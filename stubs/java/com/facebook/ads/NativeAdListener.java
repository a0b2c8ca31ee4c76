// Stand-in for the Facebook Audience Network SDK (no fill): only the members the app calls.
package com.facebook.ads;

/**
 * Callbacks of a native ad: those of {@link AdListener} plus media downloaded.
 */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
