package com.Video.Magic.v.FlyVideo.Application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import app.media.files.ThemeFiles;
import app.media.model.ImageItem;
import app.media.theme.MovieTheme;
import app.media.video.maker.core.listener.VideoProgressListener;

import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.Services.JsonFetchTask;
import com.Video.Magic.v.FlyVideo.adclass.AdCallbacks;
import com.Video.Magic.v.FlyVideo.adclass.AppOpenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The app's Application. Besides the start-up work it holds the session of one video: the albums
 * read from MediaStore, the picked images in their order, and the chosen theme. It also relays the
 * services' progress to whichever screen registered as the progress listener.
 */
public class MyApplication extends Application implements VideoProgressListener {

    private static MyApplication instance;

    /**
     * Output frame size of the video in pixels. Both are even, as the H.264 encoder needs.
     */
    public static int imageWidth = 480;
    public static int imageHeight = 480;

    /**
     * Set when the selection changed after the theme frames were made, so they are made again.
     */
    public static boolean imagesChanged = false;

    /**
     * Position in the selection that the preview shows.
     */
    public int selectedIndex = 0;

    public MovieTheme selectedTheme = MovieTheme.values()[0];

    /**
     * Frame files made for the selected theme, by the position of the first image of each pair.
     * Cleared whenever the theme changes.
     */
    public final HashMap<Integer, ArrayList<String>> themeSelections = new HashMap<>();

    private String selectedThemeName = selectedTheme.toString();

    /**
     * Album name to its images, read from MediaStore on first use and dropped by clearSession.
     */
    private final LinkedHashMap<String, ArrayList<ImageItem>> albumMap = new LinkedHashMap<>();
    private final ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private String currentAlbum = "";

    private VideoProgressListener progressListener;
    private AdCallbacks adManager;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registers itself for the activity and process lifecycles, which keep it.
        new AppOpenManager(this);
        new JsonFetchTask().execute();
    }

    /**
     * Made on first use, so it reads the ad ids the splash screen stored.
     */
    public AdCallbacks getAdManager() {
        if (adManager == null)
            adManager = new AdCallbacks(this);
        return adManager;
    }

    /**
     * The key that names this app to the app's services.
     */
    public String getAppKey() {
        return getString(R.string.app_key);
    }

    /**
     * The app key, under the name MoreAppsActivity calls.
     */
    public String getAppContext() {
        return getAppKey();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public HashMap<String, ArrayList<ImageItem>> getAlbumMap() {
        if (albumMap.isEmpty())
            loadAlbums();
        return albumMap;
    }

    /**
     * Groups every image MediaStore lists by its folder's bucket name. The title of each image is
     * that album name, which the album list shows.
     */
    private void loadAlbums() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor == null)
            return;
        int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataColumn);
            String album = cursor.getString(bucketColumn);
            if (album == null)
                album = new File(path).getParentFile().getName();
            ImageItem item = new ImageItem();
            item.path = path;
            item.title = album;
            ArrayList<ImageItem> images = albumMap.get(album);
            if (images == null) {
                images = new ArrayList<>();
                albumMap.put(album, images);
            }
            images.add(item);
        }
        cursor.close();
    }

    /**
     * An unknown album gives an empty list.
     */
    public ArrayList<ImageItem> getAlbumImages(String album) {
        ArrayList<ImageItem> images = getAlbumMap().get(album);
        return images == null ? new ArrayList<ImageItem>() : images;
    }

    public String getCurrentAlbum() {
        return currentAlbum;
    }

    public void setCurrentAlbum(String album) {
        currentAlbum = album;
    }

    /**
     * The selection itself, in order; callers reorder it in place.
     */
    public ArrayList<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * The same image may be picked more than once; count says how many times it is in the
     * selection.
     */
    public void selectImage(ImageItem item) {
        selectedImages.add(item);
        item.count++;
    }

    /**
     * Removes the image at position from the selection and takes it off its count.
     */
    public void removeImage(int position) {
        ImageItem item = selectedImages.remove(position);
        item.count--;
    }

    public void removeSelectedImage(int position) {
        removeImage(position);
    }

    public void setSelectedTheme(String themeName) {
        selectedThemeName = themeName;
    }

    public String getSelectedThemeName() {
        return selectedThemeName;
    }

    /**
     * Starts a new video: no picked images, no frame, the default theme, and the albums read
     * again. The old frame file and the old theme's frames are deleted here, before the new
     * session can write its own.
     */
    public void clearSession() {
        selectedImages.clear();
        selectedIndex = 0;
        imagesChanged = false;
        ThemeFiles.delete(ThemeFiles.file);
        ThemeFiles.clearCache(selectedTheme.toString());
        themeSelections.clear();
        selectedTheme = MovieTheme.values()[0];
        selectedThemeName = selectedTheme.toString();
        albumMap.clear();
        currentAlbum = "";
    }

    /**
     * The screen to tell about progress, or null when none is showing.
     */
    public void setProgressListener(VideoProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void onStageProgress(float progress) {
        if (progressListener != null)
            progressListener.onStageProgress(progress);
    }

    @Override
    public void onProgress(float progress) {
        if (progressListener != null)
            progressListener.onProgress(progress);
    }

    @Override
    public void onFinish(String path) {
        if (progressListener != null)
            progressListener.onFinish(path);
    }
}
