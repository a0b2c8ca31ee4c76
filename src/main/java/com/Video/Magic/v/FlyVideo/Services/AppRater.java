package com.Video.Magic.v.FlyVideo.Services;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.Video.Magic.v.FlyVideo.R;

/**
 * The rating prompt of the start screen. A rating of at least minRating stars opens the app's
 * store page; a lower one opens a feedback mail instead. Either way the user is not asked again.
 * When the prompt is due is decided by AlbumHelper.shouldRate from the state kept here.
 */
public class AppRater {

    /**
     * Keys in the default SharedPreferences, read by AlbumHelper.shouldRate as well.
     */
    public static final String KEY_RATED = "key_rate_done";
    public static final String KEY_LAUNCH_COUNT = "key_rate_launch_count";
    public static final String KEY_FIRST_LAUNCH = "key_rate_first_launch";

    /**
     * The prompt is offered after this many launches since the last prompt, and no sooner than
     * this many days after the first launch.
     */
    public static final int LAUNCHES_UNTIL_PROMPT = 3;
    public static final int DAYS_UNTIL_PROMPT = 2;

    Activity activity;
    String packageName, appKey, appName;
    float minRating;
    SharedPreferences prefs;

    public AppRater(Activity activity, String packageName, String appKey, String appName, float minRating) {
        this.activity = activity;
        this.packageName = packageName;
        this.appKey = appKey;
        this.appName = appName;
        this.minRating = minRating;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Shows the dialog with a five-star bar. Submit acts on the stars given; Later starts the
     * launch count again, so the prompt returns after LAUNCHES_UNTIL_PROMPT more launches.
     */
    public void showRatePrompt() {
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        // The bar keeps its own width inside the dialog instead of being stretched.
        FrameLayout container = new FrameLayout(activity);
        container.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rate " + appName);
        builder.setMessage("If you enjoy " + appName + ", please take a moment to rate it.");
        builder.setView(container);
        builder.setPositiveButton("Submit", (dialog, which) -> submitRating(ratingBar.getRating()));
        builder.setNegativeButton("Later", (dialog, which) ->
                prefs.edit().putInt(KEY_LAUNCH_COUNT, 0).apply());
        builder.create().show();
    }

    private void submitRating(float rating) {
        prefs.edit().putBoolean(KEY_RATED, true).apply();
        if (rating >= minRating) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(activity.getString(R.string.play_store_link) + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mailto:" + activity.getString(R.string.Send_to)));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback to " + appName + " v3");
            intent.putExtra(Intent.EXTRA_TEXT, "Hello Admin, \n \n \n \nRating: " + (int) rating
                    + "\nDevice: " + Build.BRAND + ", Model: " + Build.MODEL
                    + "\nApp: " + packageName + " (" + appKey + ") Version: 3\nSDK: " + Build.VERSION.SDK_INT);
            // Without a mail app startActivity throws; the toast replaces the crash.
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "No email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Counts this launch towards the next prompt; nothing is counted once the user has rated.
     */
    public void checkRatingStatus() {
        if (!prefs.getBoolean(KEY_RATED, false))
            prefs.edit().putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1).apply();
    }

    /**
     * Stores the time of the first launch, which the days before the first prompt count from;
     * later launches keep the stored time.
     */
    public void loadRatingState() {
        if (!prefs.contains(KEY_FIRST_LAUNCH))
            prefs.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply();
    }
}
