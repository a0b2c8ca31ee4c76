// Stand-in for the Facebook Audience Network SDK (no fill): only the members the app calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The view a loaded native ad is drawn in.
 */
public class NativeAdView extends RelativeLayout {

    private NativeAdView(Context context) {
        super(context);
    }

    /**
     * Builds the view for a loaded ad. The stand-in never fills, so this is never reached with
     * one; it gives an empty view.
     */
    public static View render(Context context, NativeAd nativeAd) {
        return new NativeAdView(context);
    }
}
