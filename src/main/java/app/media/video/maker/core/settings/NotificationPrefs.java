package app.media.video.maker.core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The daily reminder switch, kept in the default SharedPreferences. The reminder is on until the
 * user turns it off in Settings.
 */
public class NotificationPrefs {

    private static final String keyNotificationEnabled = "key_daily_notification_enabled";

    private SharedPreferences prefs;

    public NotificationPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isEnabled() {
        return prefs.getBoolean(keyNotificationEnabled, true);
    }

    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(keyNotificationEnabled, enabled).apply();
    }
}
