package com.Video.Magic.v.FlyVideo.service;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;

/** Test helper: small real MP4s written by the app's own Mp4Writer, for the screens that list videos. */
public final class TestVideos {

    private TestVideos() {
    }

    /** A 16x16 blue video of one frame a second, durationMs long (whole seconds). */
    public static File write(File file, long durationMs) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        Mp4Writer writer = new Mp4Writer(file, 16, 16, 1);
        writer.addFrame(frame, (int) (durationMs / 1000));
        writer.finish();
        return file;
    }
}
