// Stand-in for the Google Mobile Ads SDK (no fill): only the members the app calls.
package com.google.android.gms.ads;

/**
 * A banner size in dp.
 */
public final class AdSize {

    /** 320x50 banner. */
    public static final AdSize BANNER = new AdSize(320, 50);
    /** 300x250 medium rectangle. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
