package com.Video.Magic.v.FlyVideo.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import app.media.files.ThemeFiles;
import app.media.model.ImageItem;
import app.media.storage.MediaFolders;
import app.media.theme.MovieTheme;

import com.Video.Magic.v.FlyVideo.Application.MyApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds the video of the current selection: each image held for STILL_FRAMES frames, the selected
 * theme's transition frames between neighbours, the chosen frame drawn over every picture, and the
 * trimmed music of the "music_path" extra as its sound when one is given. The MP4 is saved as
 * I_Video_&lt;date&gt;.mp4 in the app's folder and listed in MediaStore; progress and the finished
 * path go to MyApplication on the main thread. The IntentService stops itself when done.
 */
public class CreateVideoService extends IntentService {

    public static final int FPS = 10;

    /**
     * Two seconds of each image on its own.
     */
    public static final int STILL_FRAMES = 2 * FPS;

    private Handler mainHandler;

    public CreateVideoService() {
        super("CreateVideoService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final MyApplication app = MyApplication.getInstance();
        String musicPath = intent.getStringExtra("music_path");
        MovieTheme theme = app.selectedTheme;
        // Waits for ImageCreatorService if it is still at work, or makes the frames itself.
        List<ImageItem> images = ImageCreatorService.createFrames(app, theme);

        Bitmap overlay = ThemeFiles.file.exists()
                ? BitmapFactory.decodeFile(ThemeFiles.file.getAbsolutePath()) : null;

        File folder = new File(Environment.getExternalStorageDirectory(), MediaFolders.folderName);
        folder.mkdirs();
        String name = "I_Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        final File videoFile = new File(folder, name);

        int total = Math.max(1, images.size() * STILL_FRAMES
                + Math.max(0, images.size() - 1) * ImageCreatorService.TRANSITION_FRAMES);
        int written = 0;
        try {
            Mp4Writer writer = new Mp4Writer(videoFile, MyApplication.imageWidth, MyApplication.imageHeight, FPS);
            for (int i = 0; i < images.size(); i++) {
                writer.addFrame(withOverlay(ImageCreatorService.loadImage(app, images.get(i)), overlay), STILL_FRAMES);
                written += STILL_FRAMES;
                reportProgress(app, written * 100f / total);

                ArrayList<String> transition = app.themeSelections.get(i);
                if (i < images.size() - 1 && transition != null) {
                    for (String path : transition) {
                        writer.addFrame(withOverlay(BitmapFactory.decodeFile(path), overlay), 1);
                        reportProgress(app, ++written * 100f / total);
                    }
                }
            }
            if (musicPath != null && new File(musicPath).exists())
                writer.addAudio(new File(musicPath));
            writer.finish();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.Media.DURATION, written * 1000L / FPS);
        values.put(MediaStore.Video.Media.SIZE, videoFile.length());
        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                app.onProgress(100);
                app.onFinish(videoFile.getAbsolutePath());
            }
        });
    }

    /**
     * The picture with the chosen frame drawn over it at full size, or the picture itself when no
     * frame was chosen.
     */
    private static Bitmap withOverlay(Bitmap picture, Bitmap overlay) {
        if (overlay == null)
            return picture;
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(overlay, null,
                new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }

    private void reportProgress(final MyApplication app, final float progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                app.onProgress(progress);
            }
        });
    }
}
