/*
 * Tests of every card, link, dialog and background job on the start screen, each reached by
 * starting the app at its splash screen. setUp brings the server up and empties the app-list cache
 * before each test, so screens that depend on cached apps begin without them unless cacheApps
 * fills some. Most checks read the next intent the app sent without launching it and compare its
 * component or data; waitFor polls a condition while running the driver in 50 ms steps for jobs
 * that finish later. Permission results are fed to onRequestPermissionsResult directly with
 * request code 2000.
 */
package com.Video.Magic.v.FlyVideo;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.kit.core.lib.common.util.CrashReporter;
import app.media.model.ImageItem;
import app.media.video.core.common.model.MoreAppItem;
import app.media.video.maker.core.settings.NotificationPrefs;

import com.Video.Magic.v.FlyVideo.Activity.*;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.My_Creation_Module.Activity.My_Creation_Activity;
import com.Video.Magic.v.FlyVideo.Notification.DailyAlarmReceiver;
import com.Video.Magic.v.FlyVideo.Services.*;
import com.Video.Magic.v.FlyVideo.service.CreateVideoService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubhost.AppDriver;
import stubhost.Host;
import stubserver.StubServer;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each card, link, dialog and background job of the start screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    /**
     * Prefix of every store intent's data here; the package name follows it.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";
    final Application app = AppDriver.app();
    final AppDriver driver = new AppDriver(false);

    /** Up before the first test's app starts its background fetch. */
    @BeforeClass
    public static void serverFirst() {
        Host.serverUp();
    }

    @Before
    public void setUp() {
        // Each test starts with the server up and no cached apps, since several dialogs only
        // appear when apps are cached.
        Host.serverUp();
        new AppListLoader(app).deleteAll();
    }

    private StartActivity start() {
        driver.start(SplashActivity.class);
        Activity next = driver.follow(10000);
        assertTrue(next instanceof StartActivity);
        return (StartActivity) next;
    }

    private void waitFor(BooleanSupplier done, long ms) {
        // Polls until done holds or the wall-clock deadline passes, running the driver 50 ms per
        // miss; the last result is asserted, so a timeout fails the test.
        long end = System.currentTimeMillis() + ms;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) driver.run(50);
        assertTrue(ok);
    }

    private Intent started() { // the next intent the app sent, without launching it
        return driver.nextStarted();
    }

    private static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static void click(Object screen, int id) {
        (screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id)).performClick();
    }

    private static Dialog dialogWith(int id) {
        // The first showing dialog that contains the view, or null when none does.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id) != null).findFirst().orElse(null);
    }

    private void cacheApps(int n) {
        for (int i = 1; i <= n; i++)
            new AppListLoader(app).insert(new MoreAppItem("" + i, "App " + i, "com.example.app" + i, "icon" + i + ".png", "d"));
    }

    @Test
    public void startCardAsksPermissionsThenOpensEmptySessionOrProgress() {
        StartActivity start = start();
        // An image already selected shows that a new session starts with an empty selection.
        MyApplication.getInstance().getSelectedImages().add(new ImageItem());
        click(start, R.id.cv_start);
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        assertTrue(started().getAction().endsWith("REQUEST_PERMISSIONS"));
        shadowOf(app).grantPermissions(asked);
        // An int array of zeros is all PERMISSION_GRANTED, so every asked permission counts as
        // granted.
        start.onRequestPermissionsResult(2000, asked, new int[asked.length]);
        assertOpens(ImageSelectionActivity.class, started());
        assertTrue(MyApplication.getInstance().getSelectedImages().isEmpty());

        // A CreateVideoService reported as running sends the Start card to the progress screen
        // instead, and the start screen finishes.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CreateVideoService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        click(start, R.id.cv_start);
        assertOpens(ProgressActivity.class, started());
        assertTrue(start.isFinishing());
    }

    @Test
    public void myCreationDeniedGivesHintOrRationaleThenOpensOnGrant() {
        StartActivity start = start();
        click(start, R.id.cv_my_creation);
        Object first = shadowOf(start).getLastRequestedPermission();
        String[] storage = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
        // -1 is PERMISSION_DENIED; with no rationale due, the denial only gives a toast.
        start.onRequestPermissionsResult(2000, storage, new int[]{-1, -1});
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        // With a rationale due, a dialog appears whose positive button asks again, so the last
        // request changes.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        start.onRequestPermissionsResult(2000, storage, new int[]{-1, -1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.idle();
        assertNotSame(first, shadowOf(start).getLastRequestedPermission());
        shadowOf(app).clearNextStartedActivities();
        // Two zeros grant both permissions, which opens My Creation.
        start.onRequestPermissionsResult(2000, storage, new int[2]);
        assertOpens(My_Creation_Activity.class, started());
    }

    @Test
    public void moreCardOpensSettingsAfterTheAdOrAtOnceOffline() {
        StartActivity start = start();
        click(start, R.id.cv_more);
        Intent[] next = new Intent[1];
        // Online, Settings opens only after the ad flow, so it is polled for up to 5 s.
        waitFor(() -> (next[0] = started()) != null, 5000);
        assertOpens(SettingsActivity.class, next[0]);
        Host.networkOff();
        click(start, R.id.cv_more);
        // Offline, Settings starts during the click itself, with no looper run.
        assertOpens(SettingsActivity.class, shadowOf(app).getNextStartedActivity()); // no looper run
    }

    @Test
    public void rateUsOpensStoreAndAboutUsShowsPrivacyLink() {
        StartActivity start = start();
        // No cached apps, so no promo dialog on start.
        assertNull(dialogWith(R.id.tv_install_now)); // no cached apps: no promo dialog
        click(start, R.id.tv_rate_us);
        assertEquals(STORE + app.getPackageName(), started().getDataString());
        click(start, R.id.tv_about_us);
        Activity about = driver.follow(2000);
        assertTrue(about instanceof AboutUsActivity);
        click(about, R.id.tv_privacy_link);
        assertEquals(app.getString(R.string.privacy_policy_link), started().getDataString());
    }

    @Test
    public void backExitsAtOnceWithoutCachedAppsElseShowsSixInTheExitDialog() {
        StartActivity none = start();
        // With no cached apps, back finishes the screen without a dialog.
        none.onBackPressed();
        waitFor(none::isFinishing, 5000);
        assertNull(dialogWith(R.id.rv_more_app));

        // Eight cached apps, but the exit dialog shows only six, in three columns.
        cacheApps(8);
        StartActivity start = (StartActivity) driver.launch(new Intent(app, StartActivity.class));
        start.onBackPressed();
        waitFor(() -> dialogWith(R.id.rv_more_app) != null, 5000);
        Dialog exit = dialogWith(R.id.rv_more_app);
        RecyclerView grid = exit.findViewById(R.id.rv_more_app);
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        click(exit, R.id.tv_exit);
        assertFalse(exit.isShowing());
        assertTrue(start.isFinishing());
    }

    @Test
    public void promoDialogShowsACachedAppAndInstallsIt() throws Exception {
        cacheApps(2);
        // The directory must exist before the icon files are written.
        new File(Constent_ServiceCall_Module.imagesDirectory).mkdirs();
        for (int i = 1; i <= 2; i++) // the icons as the More Apps screen caches them
            try (OutputStream out = new FileOutputStream(Constent_ServiceCall_Module.imagesDirectory + "icon" + i + ".png")) {
                // A 7 by 7 icon, so the width checked below ties the dialog's image to this file.
                Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        start();
        Dialog promo = dialogWith(R.id.tv_install_now);
        String name = ((TextView) promo.findViewById(R.id.tv_app_name)).getText().toString();
        assertEquals(7, ((ImageView) promo.findViewById(R.id.iv_aap_icon)).getDrawable().getIntrinsicWidth());
        click(promo, R.id.tv_install_now);
        // The name is "App n", so substring(4) gives n and the expected package com.example.app
        // plus n.
        assertEquals(STORE + "com.example.app" + name.substring(4), started().getDataString());
        assertFalse(promo.isShowing());
    }

    @Test
    public void crashRelaunchesStartThatLogsTheErrorAndMailsTheReport() throws Exception {
        start();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);
        // Calling the installed handler directly stands in for a crash; it asks to start the start
        // screen again.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom-3"));
        Intent relaunch = started();
        assertOpens(StartActivity.class, relaunch);
        StubServer.clearReceived();
        // Mails already received, so the one for this crash is the next index.
        int mails = Host.mails().length;
        driver.launch(relaunch);
        waitFor(() -> StubServer.received().stream().anyMatch(r -> r.path.equals("/log")
                && r.params.get("Error").contains("boom-3") && "E".equals(r.params.get("Type"))), 10000);
        waitFor(() -> Host.mails().length == mails + 1, 30000);
        jakarta.mail.internet.MimeMessage mail = Host.mails()[mails];
        // The subject carries version 3 and the package name.
        assertEquals("ERROR:APP - 3 " + app.getPackageName(), mail.getSubject());
        assertTrue(mail.getContent().toString().contains("IllegalStateException: boom-3"));
        assertFalse(ShadowLog.getLogsForTag("EmailRequest").isEmpty());
    }

    @Test
    public void dailyAlarmOnlyWhenSwitchOnRegisteredOnceAndNotifies() {
        // With notifications off, starting the app schedules no alarm.
        new NotificationPrefs(app).setEnabled(false);
        start();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        new NotificationPrefs(app).setEnabled(true);
        driver.launch(new Intent(app, StartActivity.class));
        // Two launches with notifications on still leave a single daily alarm, with request code
        // 123.
        driver.launch(new Intent(app, StartActivity.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(123, shadowOf(alarm.operation).getRequestCode());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertOpens(DailyAlarmReceiver.class, fired);
        // Firing the receiver by hand posts a notification that opens the splash screen.
        new DailyAlarmReceiver().onReceive(app, fired);
        Notification note = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertOpens(SplashActivity.class, shadowOf(note.contentIntent).getSavedIntent());
    }

    @Test
    public void startReportsLaunchFetchesIpAndRatePromptFollowsStars() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Three launches and a first launch three days ago make the rating prompt due on this
        // start.
        prefs.edit().putInt(AppRater.KEY_LAUNCH_COUNT, 3)
                .putLong(AppRater.KEY_FIRST_LAUNCH, System.currentTimeMillis() - 3 * AlarmManager.INTERVAL_DAY).commit();
        start();
        waitFor(() -> StubServer.received().stream().anyMatch(r -> r.path.equals("/user")
                && app.getPackageName().equals(r.params.get("Ap")) && "3".equals(r.params.get("Av"))), 10000);
        waitFor(() -> ShadowLog.getLogsForTag("MyApplication").stream().anyMatch(l -> l.msg.contains("query")), 10000);
        // Four stars lead to the store; once rated, a new launch shows no prompt.
        rate(4);
        assertEquals(STORE + app.getPackageName(), started().getDataString());
        driver.launch(new Intent(app, StartActivity.class));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // rated: no prompt
        // Clearing the rated flag and resetting the count brings the prompt back, and two stars
        // lead to a mail instead.
        prefs.edit().putBoolean(AppRater.KEY_RATED, false).putInt(AppRater.KEY_LAUNCH_COUNT, 3).commit();
        driver.launch(new Intent(app, StartActivity.class));
        rate(2);
        assertTrue(started().getDataString().startsWith("mailto:"));
    }

    private void rate(float stars) {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rating view sits in the dialog's custom panel, with the RatingBar as its first
        // child.
        ViewGroup view = (ViewGroup) ((ViewGroup) prompt.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((RatingBar) view.getChildAt(0)).setRating(stars);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
