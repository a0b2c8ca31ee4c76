package com.Video.Magic.v.FlyVideo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.model.ImageItem;
import app.media.video.core.common.model.MoreAppItem;
import app.media.video.maker.core.settings.NotificationPrefs;

import com.Video.Magic.v.FlyVideo.Activity.*;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.My_Creation_Module.Activity.My_Creation_Activity;
import com.Video.Magic.v.FlyVideo.Notification.DailyAlarmReceiver;
import com.Video.Magic.v.FlyVideo.Services.AppListLoader;
import com.Video.Magic.v.FlyVideo.Services.AppRater;
import com.Video.Magic.v.FlyVideo.Services.Constent_ServiceCall_Module;
import com.Video.Magic.v.FlyVideo.service.CreateVideoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubhost.AppDriver;
import stubhost.Host;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: each card, link, dialog and background job of the start screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    static final String STORE = "https://play.google.com/store/apps/details?id=";
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    final Application app = AppDriver.app();
    final AppDriver driver = new AppDriver(false);

    @Before
    public void setUp() {
        Host.serverUp();
        new AppListLoader(app).deleteAll();
    }

    private StartActivity start() {
        driver.start(SplashActivity.class);
        Activity next = driver.follow(10000);
        assertTrue(next instanceof StartActivity);
        return (StartActivity) next;
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private void waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) driver.run(50);
        assertTrue(done.getAsBoolean());
    }

    private Intent next(long ms) {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = driver.nextStarted()) != null, ms);
        return got[0];
    }

    private static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(id) != null) return d;
        return null;
    }

    private void cacheApps(int n) {
        for (int i = 1; i <= n; i++)
            new AppListLoader(app).insert(new MoreAppItem("" + i, "App " + i, "com.example.app" + i, "icon" + i + ".png", "d"));
    }

    @Test
    public void startCardAsksPermissionsThenOpensEmptySessionOrProgress() {
        StartActivity start = start();
        MyApplication.getInstance().getSelectedImages().add(new ImageItem());
        click(start, R.id.cv_start);
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        assertEquals(2000, asked.requestCode);
        assertNull(driver.nextStarted());
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        start.onRequestPermissionsResult(2000, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertOpens(ImageSelectionActivity.class, driver.nextStarted());
        assertTrue(MyApplication.getInstance().getSelectedImages().isEmpty());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CreateVideoService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        click(start, R.id.cv_start);
        assertOpens(ProgressActivity.class, driver.nextStarted());
        assertTrue(start.isFinishing());
    }

    @Test
    public void myCreationDeniedGivesHintOrRationaleThenOpensOnGrant() {
        StartActivity start = start();
        click(start, R.id.cv_my_creation);
        ShadowActivity.PermissionsRequest first = shadowOf(start).getLastRequestedPermission();
        int[] denied = {-1, -1};
        start.onRequestPermissionsResult(2000, STORAGE, denied);
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        start.onRequestPermissionsResult(2000, STORAGE, denied);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotSame(first, shadowOf(start).getLastRequestedPermission());
        assertNull(driver.nextStarted());
        start.onRequestPermissionsResult(2000, STORAGE, new int[2]);
        assertOpens(My_Creation_Activity.class, driver.nextStarted());
    }

    @Test
    public void moreCardOpensSettingsAfterTheAdOrAtOnceOffline() {
        StartActivity start = start();
        click(start, R.id.cv_more);
        assertOpens(SettingsActivity.class, next(5000));
        Host.networkOff();
        click(start, R.id.cv_more);
        assertOpens(SettingsActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rateUsOpensStoreAndAboutUsShowsPrivacyLink() {
        StartActivity start = start();
        assertNull(dialogWith(R.id.tv_install_now));
        click(start, R.id.tv_rate_us);
        assertEquals(STORE + app.getPackageName(), driver.nextStarted().getDataString());
        click(start, R.id.tv_about_us);
        Activity about = driver.follow(2000);
        assertTrue(about instanceof AboutUsActivity);
        click(about, R.id.tv_privacy_link);
        assertEquals(app.getString(R.string.privacy_policy_link), driver.nextStarted().getDataString());
    }

    @Test
    public void backShowsExitDialogWithSixCachedAppsAndExits() {
        cacheApps(8);
        StartActivity start = start();
        start.onBackPressed();
        waitFor(() -> dialogWith(R.id.rv_more_app) != null, 5000);
        RecyclerView grid = dialogWith(R.id.rv_more_app).findViewById(R.id.rv_more_app);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        Dialog exit = dialogWith(R.id.tv_exit);
        exit.findViewById(R.id.tv_exit).performClick();
        assertFalse(exit.isShowing());
        assertTrue(start.isFinishing());
    }

    @Test
    public void promoDialogShowsACachedAppAndInstallsIt() throws Exception {
        cacheApps(2);
        for (int i = 1; i <= 2; i++) {
            File icon = new File(Constent_ServiceCall_Module.imagesDirectory, "icon" + i + ".png");
            icon.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(icon)) {
                Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        start();
        Dialog promo = dialogWith(R.id.tv_install_now);
        String name = ((TextView) promo.findViewById(R.id.tv_app_name)).getText().toString();
        assertEquals(7, ((ImageView) promo.findViewById(R.id.iv_aap_icon)).getDrawable().getIntrinsicWidth());
        promo.findViewById(R.id.tv_install_now).performClick();
        assertEquals(STORE + "com.example.app" + name.substring(4), driver.nextStarted().getDataString());
        assertFalse(promo.isShowing());
    }

    @Test
    public void crashRelaunchesStartThatLogsTheErrorAndMailsTheReport() {
        StartActivity start = start();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom-3"));
        Intent relaunch = driver.nextStarted();
        assertOpens(StartActivity.class, relaunch);
        assertTrue(relaunch.getBooleanExtra("is_error", false));
        StubServer.clearReceived();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            driver.launch(relaunch);
            waitFor(() -> StubServer.received().stream().anyMatch(r -> r.path.equals("/log")
                    && r.params.get("Error").contains("boom-3") && "E".equals(r.params.get("Type"))), 10000);
            waitFor(() -> err.toString().contains("javax.mail.Transport.send"), 30000);
        } finally {
            System.setErr(oldErr);
        }
    }

    @Test
    public void dailyAlarmOnlyWhenSwitchOnRegisteredOnceAndNotifies() {
        new NotificationPrefs(app).setEnabled(false);
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        new NotificationPrefs(app).setEnabled(true);
        driver.launch(new Intent(app, StartActivity.class));
        driver.launch(new Intent(app, StartActivity.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
        assertEquals(123, shadowOf(scheduled.get(0).operation).getRequestCode());
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertOpens(DailyAlarmReceiver.class, fired);
        new DailyAlarmReceiver().onReceive(app, fired);
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertOpens(SplashActivity.class, shadowOf(notes.getAllNotifications().get(0).contentIntent).getSavedIntent());
    }

    @Test
    public void startReportsLaunchFetchesIpAndRatePromptFollowsStars() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(AppRater.KEY_LAUNCH_COUNT, 3)
                .putLong(AppRater.KEY_FIRST_LAUNCH, System.currentTimeMillis() - 3 * AlarmManager.INTERVAL_DAY).commit();
        StartActivity start = start();
        waitFor(() -> StubServer.received().stream().anyMatch(r -> r.path.equals("/user")
                && app.getPackageName().equals(r.params.get("Ap")) && "3".equals(r.params.get("Av"))), 10000);
        waitFor(() -> ShadowLog.getLogsForTag("MyApplication").stream().anyMatch(l -> l.msg.contains("query")), 10000);
        rate(4);
        assertEquals(STORE + app.getPackageName(), driver.nextStarted().getDataString());
        driver.launch(new Intent(app, StartActivity.class));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppRater.KEY_RATED, false)
                .putInt(AppRater.KEY_LAUNCH_COUNT, 3).commit();
        driver.launch(new Intent(app, StartActivity.class));
        rate(2);
        assertTrue(driver.nextStarted().getDataString().startsWith("mailto:"));
    }

    private void rate(float stars) {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        find(prompt.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }
}
