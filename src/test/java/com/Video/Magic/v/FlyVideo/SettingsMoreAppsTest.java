/*
 * Robolectric tests that drive the app from its splash screen to Settings and then to More Apps,
 * checking each Settings entry's intent and the More Apps grid's paging, caching, refresh, error
 * views and storage-permission flows against a local StubServer. openSettings empties the app-list
 * cache, the icon directory and the recorded requests, so counts in each test start from zero.
 * openMoreApps pauses the choreographer, and pump then moves the main looper in 16 ms frames
 * against wall-clock time, so assertions that follow a scroll or click rely on a pump call first.
 * calls counts recorded /more_apps requests so paging can be checked by offset, and permission
 * answers go back through the result of the request intent, either through deny or a hand-built
 * grant.
 */
package com.Video.Magic.v.FlyVideo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.Video.Magic.v.FlyVideo.Activity.MoreAppsActivity;
import com.Video.Magic.v.FlyVideo.Activity.SettingsActivity;
import com.Video.Magic.v.FlyVideo.Activity.SplashActivity;
import com.Video.Magic.v.FlyVideo.Services.AppConfig;
import com.Video.Magic.v.FlyVideo.Services.AppListLoader;
import com.Video.Magic.v.FlyVideo.Services.Constent_ServiceCall_Module;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import app.media.video.maker.core.settings.NotificationPrefs;
import stubhost.AppDriver;
import stubhost.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (from the start screen's More card) and More Apps (from Settings). */
@RunWith(RobolectricTestRunner.class)
public class SettingsMoreAppsTest {

    /**
     * Gives the bad-reply test a fresh directory for the reply file it writes; the rule deletes it
     * after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Shared by the helpers: start launches an activity, and follow(ms) waits up to that many
     * milliseconds for the next one the app starts and returns it.
     */
    private final AppDriver driver = new AppDriver(false);
    private final Application app = AppDriver.app();
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** Splash, start screen, the More card (through the interstitial flow), Settings; empty cache. */
    private Activity openSettings() {
        // Rows, icon files and recorded requests left by an earlier test would otherwise change
        // the item and call counts asserted below.
        new AppListLoader(app).deleteAll();
        Constent_ServiceCall_Module.deleteRecursive(new File(Constent_ServiceCall_Module.imagesDirectory));
        StubServer.clearReceived();
        driver.start(SplashActivity.class);
        // The More card lives on the screen the splash leads to; each follow allows 10 s, which
        // also covers the ad flow before Settings opens.
        driver.follow(10000).findViewById(R.id.cv_more).performClick();
        Activity settings = driver.follow(10000);
        // The message prints the activity actually reached when it is not Settings.
        assertTrue(String.valueOf(settings), settings instanceof SettingsActivity);
        return settings;
    }

    /** Settings' More apps entry; the grid's marquee labels want frames forever, so frames go by the clock. */
    private Activity openMoreApps(Activity settings) {
        // With frames paused the looper cannot be idled to empty while marquee labels keep asking
        // for frames; pump supplies frames instead.
        ShadowChoreographer.setPaused(true);
        settings.findViewById(R.id.tv_moreApp).performClick();
        Activity more = driver.follow(5000);
        assertTrue(more instanceof MoreAppsActivity);
        // Two seconds of wall time for the first page's reply and its icons.
        pump(2000);
        return more;
    }

    /** Runs the main looper a frame (16 ms of its clock) at a time for about the given real time. */
    private static void pump(long millis) {
        // Each pass advances the looper clock 16 ms and sleeps at least 10 ms of real time, so
        // pump(2000) runs at most about 200 frames, or about 3.2 s of looper time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            SystemClock.sleep(0);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the pumping early, leaving the rest of the time unrun.
                return;
            }
        }
    }

    /**
     * With a null offset every /more_apps request counts; otherwise only those with page size Lt
     * "20" and offset Ot equal to the argument, since && binds before ||. So calls("0") counts
     * first-page loads.
     */
    private static long calls(String offset) {
        return StubServer.received().stream().filter(r -> r.path.equals("/more_apps")
                && (offset == null || "20".equals(r.params.get("Lt")) && offset.equals(r.params.get("Ot")))).count();
    }

    /**
     * Returns the data URI of the intent the click started; if the click started nothing,
     * getNextStartedActivity gives null and this throws.
     */
    private String clickUri(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity().getData().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void settingsEntriesFromStart() {
        Host.serverUp();
        // A stored version of 1 is not above the app's version 3, so the new-version mark stays
        // hidden; notifications start enabled so the switch click below turns them off.
        AppConfig.setVersionCode(app, "1");
        new NotificationPrefs(app).setEnabled(true);
        Activity settings = openSettings();
        // Lets work posted while the screen opened finish before the views are read.
        driver.run(500);
        String store = settings.getString(R.string.play_store_link);
        assertEquals("Version 3", ((TextView) settings.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals(0, ((android.view.ViewGroup) settings.findViewById(R.id.ll_banner)).getChildCount());
        // The notification row is hidden, yet performClick still reaches its switch, which is what
        // flips the stored setting.
        assertEquals(View.GONE, visibility(settings, R.id.ll_notification));
        settings.findViewById(R.id.switch_notification).performClick();
        assertFalse(new NotificationPrefs(app).isEnabled());

        settings.findViewById(R.id.tv_feedback).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals("mailto:" + settings.getString(R.string.Send_to), mail.getData().toString());
        assertEquals("Feedback to " + settings.getString(R.string.app_name) + " v3", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 3"));
        // With activity checking on, the mailto intent resolves to no installed activity, so the
        // second feedback click takes the no-client path and shows a toast; it is switched off
        // again afterwards.
        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.tv_feedback).performClick();
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        assertEquals(View.GONE, visibility(settings, R.id.tv_new_version));
        assertEquals(store + app.getPackageName(), clickUri(settings, R.id.tv_update_check));
        assertEquals(store + app.getPackageName(), clickUri(settings, R.id.tv_rate_us));
        assertEquals(settings.getString(R.string.privacy_policy_link), clickUri(settings, R.id.tv_privacy));
        // The toolbar's home item finishes Settings.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());

        // A stored version above 3 with an update package: the mark shows and the entry opens it.
        AppConfig.setVersionCode(app, "4");
        AppConfig.setAppPackage(app, "com.example.update");
        // A new Settings instance is launched because the version and package values are read when
        // the screen is created.
        Activity updated = driver.launch(new Intent(app, SettingsActivity.class));
        assertEquals(View.VISIBLE, visibility(updated, R.id.tv_new_version));
        assertEquals(store + "com.example.update", clickUri(updated, R.id.tv_update_check));
        // Stored values are put back to those this test set at its start.
        AppConfig.setVersionCode(app, "1");
        AppConfig.setAppPackage(app, "");
    }

    @Test
    public void moreAppsPagesCachesRefreshesFromStart() throws Exception {
        Host.serverUp();
        // Granted up front so the grid loads without a permission request.
        shadowOf(app).grantPermissions(WRITE);
        Activity settings = openSettings();
        Activity more = openMoreApps(settings);
        RecyclerView grid = more.findViewById(R.id.aa_lvAssignApp);
        // Exactly one first-page request, and its Ap parameter carries the app's package name.
        assertEquals(1, calls("0"));
        assertEquals(app.getPackageName(), StubServer.received().stream()
                .filter(r -> r.path.equals("/more_apps")).findFirst().get().params.get("Ap"));
        // The first page holds 20 apps, shown in 4 columns in portrait.
        assertEquals(20, grid.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // Scrolling past the end asks for offset 20, which returns 5 more apps: 20 + 5 = 25.
        grid.scrollBy(0, 5000);
        pump(1500);
        assertEquals(25, grid.getAdapter().getItemCount());
        // The third page answers "no record found"; scrolling up and down again afterwards must
        // not send another request.
        grid.scrollBy(0, 5000);
        pump(1500);
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 5000);
        pump(500);
        assertEquals("one call a page, none after \"no record found\"", 3, calls(null));
        // Every loaded app is both stored in the cache and has one icon file, 25 each.
        assertEquals(25, new AppListLoader(more).count());
        File icons = new File(Constent_ServiceCall_Module.imagesDirectory);
        assertEquals(25, icons.list().length);
        // The last card, position 24, opens the store link for its own package.
        grid.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.raa_CardView).performClick();
        assertEquals(more.getString(R.string.play_store_link) + "com.example.standin.speedvideo",
                shadowOf(app).getNextStartedActivity().getData().toString());

        // Pull to refresh at the top: the pull passes the trigger; the spinner's animation, whose end
        // calls the listener, does not run under Robolectric, so the test makes that call.
        grid.scrollToPosition(0);
        // Lets the jump back to the top settle so the pull starts at the list's top.
        pump(300);
        SwipeRefreshLayout swipe = more.findViewById(R.id.swip_r_moreapp);
        long t = SystemClock.uptimeMillis();
        // Builds 22 events from y = 20 to 440 in 20-pixel steps: DOWN at 20, 20 MOVEs, UP at 440,
        // a 420-pixel pull with event times 20 ms apart.
        for (int y = 20; y <= 440; y += 20) {
            int action = y == 20 ? MotionEvent.ACTION_DOWN : y == 440 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, y, 0));
        }
        assertTrue(swipe.isRefreshing());
        // The refresh listener has no getter, so it is read from the private field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing removes the icon directory before the new request is made.
        assertFalse(icons.exists());
        grid.scrollBy(0, 300); // before the reply: the emptied list is what the grid shows
        pump(1500);
        // The refresh sends a second offset-0 request, and both grid and cache now hold only its
        // 20 apps.
        assertEquals(2, calls("0"));
        assertEquals(20, grid.getAdapter().getItemCount());
        assertEquals(20, new AppListLoader(more).count());

        // Again, in landscape: the cached apps with no call, 6 columns.
        RuntimeEnvironment.setQualifiers("+land");
        StubServer.clearReceived();
        RecyclerView grid2 = openMoreApps(settings).findViewById(R.id.aa_lvAssignApp);
        assertEquals(20, grid2.getAdapter().getItemCount());
        assertEquals(6, ((GridLayoutManager) grid2.getLayoutManager()).getSpanCount());
        assertEquals(0, calls(null));
    }

    @Test
    public void moreAppsServerStoppedBadReplyAndOffline() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // With the server down, the screen ends on the no-data view.
        Host.serverDown();
        Activity settings = openSettings();
        Activity more = openMoreApps(settings);
        assertEquals(View.VISIBLE, visibility(more, R.id.ln_no_data));

        // A reply lacking keys: the no-data view, and the error goes to the error log service.
        File data = temp.newFolder("data");
        // One app carrying only its ID, so parsing the reply fails on the missing keys.
        Files.write(new File(data, "more_apps.json").toPath(), "{\"apps\":[{\"Assignapp_ID\":\"1\"}]}".getBytes());
        // Serves the files in the data folder on the default port in place of the usual server.
        StubServer bad = StubServer.start(StubServer.DEFAULT_PORT, data);
        try {
            assertEquals(View.VISIBLE, visibility(openMoreApps(settings), R.id.ln_no_data));
            assertTrue(StubServer.received().stream().anyMatch(r -> r.path.equals("/log")
                    && "MoreAppServiceCall OnTaskComplete".equals(r.params.get("Location"))));
        } finally {
            bad.stop();
            Host.serverUp();
        }

        // With the network off the screen shows the no-internet view instead of no-data.
        Host.networkOff();
        assertEquals(View.VISIBLE, visibility(openMoreApps(settings), R.id.ln_no_internet));
    }

    @Test
    public void deniedStoragePermissionShowsSnackbars() {
        Host.serverUp();
        shadowOf(app).denyPermissions(WRITE);
        Activity more = openMoreApps(openSettings());
        // Opening More Apps without storage asks for write access first.
        assertEquals(WRITE, shadowOf(more).getLastRequestedPermission().requestedPermissions[0]);

        // When the system says a rationale should be shown, a denial brings a snackbar with the
        // permission_require text and an OK action.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        deny(more);
        assertEquals(1, shown(more, more.getString(R.string.permission_require)).size());
        // OK asks again, which gives the next deny a fresh pending request to answer.
        shown(more, "OK").get(0).performClick();

        // Without a rationale a denial brings the settings hint; its Go action opens the app's
        // details screen for a result.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        deny(more);
        assertEquals(1, shown(more, more.getString(R.string.permission_intent_setting)).size());
        shown(more, "Go").get(0).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Storage granted in the settings screen (the camera is not needed): the screen starts again.
        shadowOf(app).grantPermissions(WRITE);
        // The result code is ignored: with storage now granted, coming back from settings restarts
        // More Apps and finishes this instance.
        shadowOf(more).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(MoreAppsActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        assertTrue(more.isFinishing());
    }

    @Test
    public void storageGrantedWhenAskedLoadsAppsAndBackIconLeaves() {
        Host.serverUp();
        shadowOf(app).denyPermissions(WRITE);
        Activity more = openMoreApps(openSettings());
        shadowOf(app).grantPermissions(WRITE);
        // The permission request is recorded as an activity started for result, so granting means
        // answering that intent.
        Intent asked = shadowOf(more).getNextStartedActivityForResult().intent;
        // The prefix of the extras that carry permission names and results in the answer.
        String key = "android.content.pm.extra.REQUEST_PERMISSIONS_";
        shadowOf(more).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(key + "NAMES", new String[]{WRITE}).putExtra(key + "RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        // Time for the first page to arrive once access is granted.
        pump(1500);
        assertEquals(20, ((RecyclerView) more.findViewById(R.id.aa_lvAssignApp)).getAdapter().getItemCount());
        more.findViewById(R.id.iv_back).performClick();
        assertTrue(more.isFinishing());
    }

    /** The system's answer "denied" to the pending permission request. */
    private static void deny(Activity activity) {
        // Answers the most recent request; each call consumes it, so two denials need two
        // requests.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String key = "android.content.pm.extra.REQUEST_PERMISSIONS_";
        // Echoes the requested names with one DENIED result, enough for the single permission
        // these tests ask for.
        Intent answer = new Intent().putExtra(key + "NAMES", asked.getStringArrayExtra(key + "NAMES"))
                .putExtra(key + "RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
        // Gives the screen time to show its snackbar.
        pump(300);
    }

    private static ArrayList<View> shown(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case, so the
        // list may hold more than exact matches.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }

    /** The last app's holder comes back for a top row before its icon arrives: each row keeps its own icon. */
    @Test
    public void recycledRowsKeepTheirOwnIcons() {
        Host.serverUp();
        shadowOf(app).grantPermissions(WRITE);
        RecyclerView grid = openMoreApps(openSettings()).findViewById(R.id.aa_lvAssignApp);
        // The first scroll loads the second page; scrolling down and back up before pumping
        // rebinds top rows to holders whose icon loads are still pending.
        grid.scrollBy(0, 5000);
        pump(1500);
        grid.scrollBy(0, 5000);
        grid.scrollBy(0, -5000);
        pump(1500);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.rma_ivAppIcon)).getDrawable()).getBitmap();
            // Icons are numbered from 1 with two digits, so adapter position 0 maps to app_01.png.
            Bitmap own = BitmapFactory.decodeFile(new File(StubServer.DEFAULT_DATA_DIR,
                    String.format("icons/app_%02d.png", grid.getChildAdapterPosition(row) + 1)).getPath());
            // A pixel from the row's own icon file must match the centre of the bitmap shown, so a
            // late icon for another position would fail here.
            assertEquals("row " + i, own.getPixel(24, 24), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }
}
