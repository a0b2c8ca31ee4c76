package app.media.util;

import android.util.Log;

/**
 * The app's debug log.
 */
public class LogUtil {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
