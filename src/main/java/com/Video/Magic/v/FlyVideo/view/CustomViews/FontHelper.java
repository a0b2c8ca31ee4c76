package com.Video.Magic.v.FlyVideo.view.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Draws text views in fonts from the app's assets. Each font file is read once and kept.
 */
public class FontHelper {

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /**
     * Sets the font whose file lies at assetPath inside assets, for example "fonts/a.ttf".
     */
    public static void applyFont(Context context, TextView textView, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        textView.setTypeface(typeface);
    }
}
