/*
 * Passes display metrics to setter hooks and computes how many fixed-width cells fit across a
 * given width.
 */
package app.gallery.layout;

import android.util.DisplayMetrics;

public class DisplayHelper {

    public DisplayHelper() {

    }

    public void readFrom(DisplayMetrics metrics) {
        setWidth(metrics.widthPixels);
        setHeight(metrics.heightPixels);
        setDensity(metrics.density);
        setDensityDpi(metrics.densityDpi);
    }

    // The setters below are hooks; this class ignores the values.
    public void setWidth(int width) {
    }

    public void setHeight(int height) {
    }

    public void setDensity(float density) {
    }

    public void setDensityDpi(int densityDpi) {
    }

    /**
     * Integer division rounds down, with a floor of one: 1080 pixels with 250-pixel cells gives 4,
     * and a width under one cell still gives 1. A cellWidth of 0 throws ArithmeticException.
     */
    public int columnCount(int totalWidth, int cellWidth) {
        return Math.max(1, totalWidth / cellWidth);
    }
}
