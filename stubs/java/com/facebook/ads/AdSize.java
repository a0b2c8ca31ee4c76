// Stand-in for the Facebook Audience Network SDK (no fill): only the members the app calls.
package com.facebook.ads;

/**
 * A banner size: full width (-1) and a height in dp.
 */
public class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize(-1, 50);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(-1, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
