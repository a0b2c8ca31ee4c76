package com.Video.Magic.v.FlyVideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Video.Magic.v.FlyVideo.Activity.MoreAppsActivity;
import com.Video.Magic.v.FlyVideo.Activity.SettingsActivity;
import com.Video.Magic.v.FlyVideo.Activity.SplashActivity;
import com.Video.Magic.v.FlyVideo.Activity.StartActivity;
import com.Video.Magic.v.FlyVideo.Services.AppConfig;
import com.Video.Magic.v.FlyVideo.Services.AppListLoader;
import com.Video.Magic.v.FlyVideo.Services.Constent_ServiceCall_Module;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.media.video.maker.core.settings.NotificationPrefs;
import stubhost.AppDriver;
import stubhost.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: Settings (from the start screen's More card) and More Apps (from Settings). */
@RunWith(RobolectricTestRunner.class)
public class SettingsMoreAppsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final AppDriver driver = new AppDriver(false);

    /** Splash, start screen, the More card (through the interstitial flow), Settings. */
    private SettingsActivity openSettings() {
        new AppListLoader(AppDriver.app()).deleteAll();
        Constent_ServiceCall_Module.deleteRecursive(new File(Constent_ServiceCall_Module.imagesDirectory));
        StubServer.clearReceived();
        driver.start(SplashActivity.class);
        Activity start = driver.follow(10000);
        assertTrue(start instanceof StartActivity);
        start.findViewById(R.id.cv_more).performClick();
        Activity settings = driver.follow(10000);
        assertTrue(String.valueOf(settings), settings instanceof SettingsActivity);
        return (SettingsActivity) settings;
    }

    /** Settings' More apps entry; the grid's marquee labels want frames forever, so frames go by the clock. */
    private MoreAppsActivity openMoreApps(Activity settings) {
        ShadowChoreographer.setPaused(true);
        settings.findViewById(R.id.tv_moreApp).performClick();
        Activity more = driver.follow(5000);
        assertTrue(more instanceof MoreAppsActivity);
        pump(2000);
        return (MoreAppsActivity) more;
    }

    /** Runs the main looper a frame (16 ms of its clock) at a time for about the given real time. */
    private static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            SystemClock.sleep(0);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static long moreAppsCalls(String offset) {
        return StubServer.received().stream().filter(r -> r.path.equals("/more_apps")
                && r.params.get("Lt").equals("20") && r.params.get("Ot").equals(offset)).count();
    }

    private static String nextUri() {
        return shadowOf(AppDriver.app()).getNextStartedActivity().getData().toString();
    }

    @Test
    public void settingsEntriesFromStart() {
        Host.serverUp();
        AppConfig.setVersionCode(AppDriver.app(), "1");
        AppConfig.setAppPackage(AppDriver.app(), "");
        new NotificationPrefs(AppDriver.app()).setEnabled(true);
        SettingsActivity settings = openSettings();
        driver.run(500);
        String store = settings.getString(R.string.play_store_link);

        assertEquals("Version 3", ((TextView) settings.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals(0, ((android.view.ViewGroup) settings.findViewById(R.id.ll_banner)).getChildCount());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_notification).getVisibility());
        SwitchCompat reminder = settings.findViewById(R.id.switch_notification);
        assertTrue(reminder.isChecked());
        reminder.performClick();
        assertFalse(new NotificationPrefs(AppDriver.app()).isEnabled());

        settings.findViewById(R.id.tv_feedback).performClick();
        Intent mail = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals("mailto:" + settings.getString(R.string.Send_to), mail.getData().toString());
        assertEquals("Feedback to " + settings.getString(R.string.app_name) + " v3", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 3"));

        assertEquals(View.GONE, settings.findViewById(R.id.tv_new_version).getVisibility());
        settings.findViewById(R.id.tv_update_check).performClick();
        assertEquals(store + settings.getPackageName(), nextUri());
        settings.findViewById(R.id.tv_rate_us).performClick();
        assertEquals(store + settings.getPackageName(), nextUri());
        settings.findViewById(R.id.tv_privacy).performClick();
        assertEquals(settings.getString(R.string.privacy_policy_link), nextUri());

        // No mail app: a toast instead of a crash.
        shadowOf(AppDriver.app()).checkActivities(true);
        settings.findViewById(R.id.tv_feedback).performClick();
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(AppDriver.app()).checkActivities(false);

        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());

        // A stored version above 3 with a package: the mark shows and the entry opens that package.
        AppConfig.setVersionCode(AppDriver.app(), "4");
        AppConfig.setAppPackage(AppDriver.app(), "com.example.update");
        Activity updated = driver.launch(new Intent(AppDriver.app(), SettingsActivity.class));
        assertEquals(View.VISIBLE, updated.findViewById(R.id.tv_new_version).getVisibility());
        updated.findViewById(R.id.tv_update_check).performClick();
        assertEquals(store + "com.example.update", nextUri());
        AppConfig.setVersionCode(AppDriver.app(), "1");
        AppConfig.setAppPackage(AppDriver.app(), "");
    }

    @Test
    public void moreAppsPagesCachesRefreshesFromStart() throws Exception {
        Host.serverUp();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity settings = openSettings();
        MoreAppsActivity more = openMoreApps(settings);
        RecyclerView grid = more.findViewById(R.id.aa_lvAssignApp);
        assertEquals(1, moreAppsCalls("0"));
        assertEquals(AppDriver.app().getPackageName(), StubServer.received().stream()
                .filter(r -> r.path.equals("/more_apps")).findFirst().get().params.get("Ap"));
        assertEquals(20, grid.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        grid.scrollBy(0, 5000);
        pump(1500);
        assertEquals(1, moreAppsCalls("20"));
        assertEquals(25, grid.getAdapter().getItemCount());
        grid.scrollBy(0, 5000);
        pump(1500);
        assertEquals(1, moreAppsCalls("25"));
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 5000);
        pump(500);
        assertEquals("paging stops at \"no record found\"", 1, moreAppsCalls("25"));
        assertEquals(25, new AppListLoader(more).count());
        File icons = new File(Constent_ServiceCall_Module.imagesDirectory);
        assertEquals(25, icons.list().length);

        grid.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.raa_CardView).performClick();
        assertEquals(more.getString(R.string.play_store_link) + "com.example.standin.speedvideo", nextUri());

        // Pull to refresh from the top: cache and icon folder cleared, page one again.
        grid.scrollToPosition(0);
        pump(300);
        View swipe = more.findViewById(R.id.swip_r_moreapp);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 420; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, 100, 420, 0));
        // The pull got past the trigger; the spinner's animation, which calls the listener at its
        // end, does not run under Robolectric, so the listener is called as that end would.
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertFalse(icons.exists());
        pump(1500);
        assertEquals(2, moreAppsCalls("0"));
        assertEquals(20, grid.getAdapter().getItemCount());
        assertEquals(20, new AppListLoader(more).count());

        // Again, in landscape: the cached apps, no call, 6 columns.
        RuntimeEnvironment.setQualifiers("+land");
        StubServer.clearReceived();
        MoreAppsActivity again = openMoreApps(settings);
        RecyclerView grid2 = again.findViewById(R.id.aa_lvAssignApp);
        assertEquals(20, grid2.getAdapter().getItemCount());
        assertEquals(6, ((GridLayoutManager) grid2.getLayoutManager()).getSpanCount());
        assertEquals(0, StubServer.received().stream().filter(r -> r.path.equals("/more_apps")).count());
    }

    @Test
    public void moreAppsServerStoppedBadReplyAndOffline() throws Exception {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.serverDown();
        SettingsActivity settings = openSettings();
        MoreAppsActivity more = openMoreApps(settings);
        pump(1500);
        assertEquals(View.VISIBLE, more.findViewById(R.id.ln_no_data).getVisibility());
        assertEquals(View.GONE, more.findViewById(R.id.swip_r_moreapp).getVisibility());

        // A reply lacking a key: the no-data view, and the error goes to the error log service.
        File data = temp.newFolder("data");
        Files.write(new File(data, "more_apps.json").toPath(),
                "{\"apps\":[{\"Assignapp_ID\":\"1\"}]}".getBytes(StandardCharsets.UTF_8));
        StubServer bad = StubServer.start(StubServer.DEFAULT_PORT, data);
        try {
            MoreAppsActivity badReply = openMoreApps(settings);
            pump(1500);
            assertEquals(View.VISIBLE, badReply.findViewById(R.id.ln_no_data).getVisibility());
            assertTrue(StubServer.received().stream().anyMatch(r -> r.path.equals("/log")
                    && "MoreAppServiceCall OnTaskComplete".equals(r.params.get("Location"))));
        } finally {
            bad.stop();
            Host.serverUp();
        }

        Host.networkOff();
        MoreAppsActivity offline = openMoreApps(settings);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ln_no_internet).getVisibility());
    }

    @Test
    public void deniedStoragePermissionShowsSnackbars() {
        Host.serverUp();
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity settings = openSettings();
        MoreAppsActivity more = openMoreApps(settings);
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        assertEquals(write, shadowOf(more).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(AppDriver.app().getPackageManager()).setShouldShowRequestPermissionRationale(write, true);
        deny(more);
        assertEquals(1, shown(more, more.getString(R.string.permission_require)).size());
        shown(more, "OK").get(0).performClick();

        shadowOf(AppDriver.app().getPackageManager()).setShouldShowRequestPermissionRationale(write, false);
        deny(more);
        assertEquals(1, shown(more, more.getString(R.string.permission_intent_setting)).size());
        shown(more, "Go").get(0).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(more).getNextStartedActivityForResult().intent.getAction());
    }

    /** The system's answer "denied" to the pending permission request. */
    private static void deny(Activity activity) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
        pump(300);
    }

    private static java.util.ArrayList<View> shown(Activity activity, String text) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }
}
