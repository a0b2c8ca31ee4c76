package app.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.Video.Magic.v.FlyVideo.Services.AppRater;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of the My Creation grids (cell size, year and month of an item's date) and the gate
 * that decides when the start screen offers the rating prompt.
 */
public class AlbumHelper {

    /**
     * True while an action mode is open in one of the grids; taps then select items instead of
     * opening them.
     */
    public static boolean selectionMode = false;

    Context context;

    /**
     * The pattern the fragments format item dates with, for example "05 March 2026".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");

    public AlbumHelper(Context context) {
        this.context = context;
    }

    /**
     * Width in pixels of one cell when the screen width is shared by spanCount columns, for
     * example 270 for 4 columns on a 1080-pixel-wide screen.
     */
    public int getItemSize(int spanCount, Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / spanCount;
    }

    /**
     * The year of a "dd MMMM yyyy" date, such as "2026"; an unreadable date gives "".
     */
    public String getYear(String date) {
        return format(date, "yyyy");
    }

    /**
     * The month name of a "dd MMMM yyyy" date, such as "March"; an unreadable date gives "".
     */
    public String getMonth(String date) {
        return format(date, "MMMM");
    }

    private String format(String date, String pattern) {
        try {
            Date parsed = dateFormat.parse(date);
            return new SimpleDateFormat(pattern).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /**
     * True when the rating prompt is due: the user has not rated yet, the start screen has been
     * opened at least AppRater.LAUNCHES_UNTIL_PROMPT times since the last prompt, and
     * AppRater.DAYS_UNTIL_PROMPT days have passed since the first launch.
     */
    public boolean shouldRate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(AppRater.KEY_RATED, false))
            return false;
        long firstLaunch = prefs.getLong(AppRater.KEY_FIRST_LAUNCH, System.currentTimeMillis());
        long waited = System.currentTimeMillis() - firstLaunch;
        return prefs.getInt(AppRater.KEY_LAUNCH_COUNT, 0) >= AppRater.LAUNCHES_UNTIL_PROMPT
                && waited >= AppRater.DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000;
    }
}
