/*
 * Posts the daily reminder: it checks the reminder preference, makes sure the channel exists, then
 * builds a notification whose tap opens SplashActivity. Because the notification id is fixed, a
 * new reminder replaces one still showing rather than adding another.
 */
package com.Video.Magic.v.FlyVideo.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.media.video.maker.core.settings.NotificationPrefs;

import com.Video.Magic.v.FlyVideo.Activity.SplashActivity;
import com.Video.Magic.v.FlyVideo.R;

/**
 * Woken once a day by the alarm StartActivity registers; posts a reminder notification that opens
 * the app. Nothing is posted while the reminder switch is off.
 */
public class DailyAlarmReceiver extends BroadcastReceiver {

    /**
     * The same id names the channel and the builder's channel; they must match.
     */
    public static final String CHANNEL_ID = "daily_reminder";
    public static final int NOTIFICATION_ID = 123;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!new NotificationPrefs(context).isEnabled())
            return;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification shows only through a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists makes no second channel, so doing this on
            // every alarm is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        Intent openApp = new Intent(context, SplashActivity.class);
        // A receiver has no activity task, so NEW_TASK is needed; CLEAR_TOP drops activities above
        // an existing SplashActivity.
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent; recent Android
        // versions require a mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, openApp,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.daily_reminder_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Tapping dismisses it through setAutoCancel.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
