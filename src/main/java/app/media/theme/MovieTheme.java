/*
 * Each constant pairs a thumbnail drawable with one way of blending two pictures, and frame()
 * switches on the constant to build a single frame of that blend. A caller steps progress from 0
 * to 1 across a transition and calls frame() once per step. Each call allocates a fresh ARGB_8888
 * bitmap of the requested size, which is handed to the caller, and neither input bitmap is
 * changed.
 */
package app.media.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.Video.Magic.v.FlyVideo.R;

/**
 * The transition styles a video can use between two pictures, each with its thumbnail. The first
 * value is the default.
 */
public enum MovieTheme {
    FADE(R.drawable.love1_start),
    SLIDE_LEFT(R.drawable.frame_title2_start),
    SLIDE_UP(R.drawable.frame_title3_start),
    ZOOM_IN(R.drawable.angel1_start),
    CIRCLE(R.drawable.bday1_start),
    NONE(R.drawable.frame_title4_start);

    private final int thumbRes;

    MovieTheme(int thumbRes) {
        this.thumbRes = thumbRes;
    }

    public int getThumbRes() {
        return thumbRes;
    }

    /**
     * Draws the transition from one picture to the next at progress 0 (all "from") to 1 (all
     * "to") as a new w x h bitmap; both pictures are stretched to w x h.
     */
    public Bitmap frame(Bitmap from, Bitmap to, float progress, int w, int h) {
        // Clamping makes an out-of-range progress such as 1.3 act as 1, and -0.2 act as 0, so no
        // offset can run past one full width or height.
        float p = Math.max(0f, Math.min(1f, progress));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Rect full = new Rect(0, 0, w, h);
        switch (this) {
            case FADE:
                canvas.drawBitmap(from, null, full, paint);
                // The alpha is round(255 * p); at p = 0.5 it is 128, so "to" is drawn
                // half-covering the fully drawn "from".
                paint.setAlpha(Math.round(255 * p));
                canvas.drawBitmap(to, null, full, paint);
                break;
            case SLIDE_LEFT: {
                // With w = 1000 and p = 0.25, x is 250, so "from" spans -250..750 and "to" spans
                // 750..1750; the two meet exactly, with no gap or overlap.
                int x = Math.round(w * p);
                canvas.drawBitmap(from, null, new Rect(-x, 0, w - x, h), paint);
                canvas.drawBitmap(to, null, new Rect(w - x, 0, 2 * w - x, h), paint);
                break;
            }
            case SLIDE_UP: {
                // The same seam arithmetic as SLIDE_LEFT is applied vertically, with "to" rising
                // from the bottom edge.
                int y = Math.round(h * p);
                canvas.drawBitmap(from, null, new Rect(0, -y, w, h - y), paint);
                canvas.drawBitmap(to, null, new Rect(0, h - y, w, 2 * h - y), paint);
                break;
            }
            case ZOOM_IN: {
                canvas.drawBitmap(from, null, full, paint);
                // The insets shrink from half the size at p = 0 to nothing at p = 1; with w = 1000
                // and p = 0.5, dx is 250, so "to" fills 250..750, centred.
                float dx = w * (1 - p) / 2, dy = h * (1 - p) / 2;
                canvas.drawBitmap(to, null, new RectF(dx, dy, w - dx, h - dy), paint);
                break;
            }
            case CIRCLE: {
                canvas.drawBitmap(from, null, full, paint);
                Path circle = new Path();
                // The radius ends at half the diagonal, so at p = 1 the circle reaches the
                // corners; for 1080x1920 that is about 1101.
                circle.addCircle(w / 2f, h / 2f, p * (float) Math.hypot(w, h) / 2f, Path.Direction.CW);
                // Saving and restoring keeps the circular clip confined to the "to" draw.
                canvas.save();
                canvas.clipPath(circle);
                canvas.drawBitmap(to, null, full, paint);
                canvas.restore();
                break;
            }
            default:
                // A plain cut
                canvas.drawBitmap(p < 1f ? from : to, null, full, paint);
                break;
        }
        return out;
    }
}
