package app.media.files;

import android.content.Context;

import com.Video.Magic.v.FlyVideo.Application.MyApplication;

import java.io.File;

/**
 * Files of the chosen look: the frame drawn over every picture and each theme's cache of rendered
 * transition pictures.
 */
public class ThemeFiles {

    /**
     * The chosen frame as a PNG of the output size; no file means no frame.
     */
    public static File file = frameFile(MyApplication.getInstance());

    /**
     * Where the frame of this app's files lives.
     */
    public static File frameFile(Context context) {
        return new File(context.getFilesDir(), "frame.png");
    }

    /**
     * The folder holding the theme's rendered pictures, created when missing.
     */
    public static File cacheDir(String themeName) {
        File dir = new File(MyApplication.getInstance().getCacheDir(), "theme" + File.separator + themeName);
        dir.mkdirs();
        return dir;
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                delete(child);
        }
        return file.delete();
    }

    public static void clearCache(String themeName) {
        delete(cacheDir(themeName));
    }
}
