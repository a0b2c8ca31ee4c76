package app.media.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap helpers of the video pipeline.
 */
public class BitmapUtils {

    /**
     * A new width x height bitmap that the source fills completely: the source is scaled so that
     * it covers the whole target, keeping its proportions, and the overflow is cut off evenly on
     * both sides. For example a 400x200 source cropped to 100x100 is scaled to 200x100 and its
     * middle 100 columns kept. The source is left as it is.
     */
    public static Bitmap cropToFill(Bitmap source, int width, int height) {
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float dx = (width - source.getWidth() * scale) / 2f;
        float dy = (height - source.getHeight() * scale) / 2f;

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
