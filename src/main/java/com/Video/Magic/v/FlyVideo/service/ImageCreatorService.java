package com.Video.Magic.v.FlyVideo.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import app.media.files.ThemeFiles;
import app.media.model.ImageItem;
import app.media.theme.MovieTheme;
import app.media.util.BitmapUtils;

import com.Video.Magic.v.FlyVideo.Application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders the transition frames of the theme named by the "selected_theme" extra, one set for each
 * pair of neighbouring images of the selection, into that theme's cache folder. Runs on the
 * IntentService's worker thread, which stops the service when the work is done.
 */
public class ImageCreatorService extends IntentService {

    /**
     * Frames of one transition; at CreateVideoService.FPS this is one second.
     */
    public static final int TRANSITION_FRAMES = 10;

    /**
     * Theme and image paths the frames in themeSelections were made for, or null when none are
     * complete.
     */
    private static String madeFor;

    public ImageCreatorService() {
        super("ImageCreatorService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MyApplication app = MyApplication.getInstance();
        String themeName = intent.getStringExtra("selected_theme");
        MovieTheme theme = app.selectedTheme;
        for (MovieTheme value : MovieTheme.values()) {
            if (value.toString().equals(themeName))
                theme = value;
        }
        createFrames(app, theme);
    }

    /**
     * Makes the transition frames of theme for the current selection and records their paths in
     * app.themeSelections under the position of each pair's first image. Frames already made for
     * the same theme and images are kept; the work starts over when MyApplication.imagesChanged is
     * set meanwhile. Both services call this, so the second caller waits for the first.
     *
     * @return the images the frames were made for, in order
     */
    static synchronized List<ImageItem> createFrames(MyApplication app, MovieTheme theme) {
        while (true) {
            boolean changed = MyApplication.imagesChanged;
            MyApplication.imagesChanged = false;
            List<ImageItem> images = new ArrayList<>(app.getSelectedImages());
            StringBuilder key = new StringBuilder(theme.toString());
            for (ImageItem item : images)
                key.append('\n').append(item.path == null ? String.valueOf(item.getResId()) : item.path);

            if (!changed && key.toString().equals(madeFor)
                    && app.themeSelections.size() >= images.size() - 1)
                return images;

            madeFor = null;
            app.themeSelections.clear();
            if (renderAll(app, theme, images)) {
                madeFor = key.toString();
                return images;
            }
        }
    }

    /**
     * @return false when the selection changed before all frames were made
     */
    private static boolean renderAll(MyApplication app, MovieTheme theme, List<ImageItem> images) {
        int w = MyApplication.imageWidth;
        int h = MyApplication.imageHeight;
        File dir = ThemeFiles.cacheDir(theme.toString());
        int total = Math.max(1, (images.size() - 1) * TRANSITION_FRAMES);
        int done = 0;

        Bitmap from = images.isEmpty() ? null : loadImage(app, images.get(0));
        for (int i = 0; i < images.size() - 1; i++) {
            Bitmap to = loadImage(app, images.get(i + 1));
            ArrayList<String> paths = new ArrayList<>();
            for (int k = 0; k < TRANSITION_FRAMES; k++) {
                if (MyApplication.imagesChanged)
                    return false;
                // Strictly between the two stills, which the video shows on their own.
                Bitmap frame = theme.frame(from, to, (k + 1f) / (TRANSITION_FRAMES + 1), w, h);
                File file = new File(dir, "frame_" + i + "_" + k + ".png");
                save(frame, file);
                paths.add(file.getAbsolutePath());
                reportStage(app, ++done * 100f / total);
            }
            app.themeSelections.put(i, paths);
            from.recycle();
            from = to;
        }
        if (from != null)
            from.recycle();
        return true;
    }

    /**
     * The image at the output size, cropped to fill it; a path is decoded at about that size,
     * otherwise the item's resource.
     */
    static Bitmap loadImage(MyApplication app, ImageItem item) {
        Bitmap bitmap;
        if (item.path == null) {
            bitmap = BitmapFactory.decodeResource(app.getResources(), item.getResId());
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= MyApplication.imageWidth
                    && options.outHeight / (sample * 2) >= MyApplication.imageHeight)
                sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(item.path, options);
        }
        return BitmapUtils.cropToFill(bitmap, MyApplication.imageWidth, MyApplication.imageHeight);
    }

    private static void save(Bitmap bitmap, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void reportStage(final MyApplication app, final float progress) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.onStageProgress(progress);
            }
        });
    }
}
