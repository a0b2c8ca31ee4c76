/*
 * Drives the app's ad code under Robolectric and checks that every ad path still ends where the
 * user flow expects when ad loads fail. One test taps the More card under each show-sequence value
 * and reads which networks were asked for from the "_ad_config_" log tag. Another places banners
 * and natives and checks which SDK's view sits in the layout before and after the looper runs. A
 * third moves the app between background and foreground and reads app-open requests from the "Ads"
 * tag. All three share ad settings through default SharedPreferences, so counters are cleared
 * before counts are compared.
 */
package com.Video.Magic.v.FlyVideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.Video.Magic.v.FlyVideo.Activity.SettingsActivity;
import com.Video.Magic.v.FlyVideo.Activity.SplashActivity;
import com.Video.Magic.v.FlyVideo.Activity.StartActivity;
import com.Video.Magic.v.FlyVideo.adclass.AdPrefs;
import com.Video.Magic.v.FlyVideo.adclass.BannerAds;
import com.Video.Magic.v.FlyVideo.adclass.NativeAdLoader;
import com.Video.Magic.v.FlyVideo.adclass.NativeAds;
import com.Video.Magic.v.FlyVideo.adclass.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import stubhost.AppDriver;
import stubhost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's ad code on the no-fill ad SDK stand-ins never blocks a flow. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Application context from the driver; the tests read and change ad settings through it with
     * AdPrefs and default SharedPreferences.
     */
    private final Context ctx = AppDriver.app();

    private void resetCounters() {
        // Removes the four load counters so each run starts from zero; commit writes at once, so
        // the next AdPrefs read already sees the cleared values.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .remove("key_ad_load_count_all_inter").remove("key_ad_load_count_all_banner")
                .remove("key_ad_load_count_ad_mob_banner").remove("key_ad_load_count_fb_banner").commit();
    }

    /** Networks AdCallbacks asked for since the log was cleared: A = AdMob, F = Facebook. */
    private static String interLoads() {
        // Maps each LoadAdmob or LoadFb message, in log order, to one letter and ignores the rest;
        // an AdMob request followed by a Facebook fallback gives "AF".
        return ShadowLog.getLogsForTag("_ad_config_").stream()
                .filter(l -> l.msg.startsWith("LoadAdmob") || l.msg.startsWith("LoadFb"))
                .map(l -> l.msg.startsWith("LoadAdmob") ? "A" : "F").collect(Collectors.joining());
    }

    /**
     * Each row sets a sequence, checks the all-inter counter it expects, clears the log and taps
     * More: the loading dialog must show, Settings must open once the ad path ends, and the dialog
     * must then be closed.
     */
    @Test
    public void moreCardShowsLoadingDialogForEachSequenceThenSettings() {
        Host.serverUp();
        AppDriver driver = new AppDriver(false);
        driver.start(SplashActivity.class);
        Activity start = driver.follow(10000);
        assertTrue(start instanceof StartActivity);
        // The splash flow leaves ads switched on, which the dialog path of the More card needs.
        assertEquals("true", AdPrefs.getIsAdShow(ctx));
        // Cleared after the splash, so ad loads made during startup do not shift the expected
        // counts.
        resetCounters();
        View more = start.findViewById(R.id.cv_more);
        // sequence, all-inter count before, networks tried (fallbacks for 3, 4 and once for 5)
        String[][] runs = {{"1", "0", "A"}, {"2", "0", "F"}, {"3", "0", "AF"}, {"4", "0", "FA"},
                {"5", "0", "AF"}, {"6", "0", "A"}, {"5", "1", "FA"}, {"6", "1", "F"}};
        // Row order matters: "5" and "6" run first at count 0, then "6" raises the counter to 1,
        // so the second "5" starts with Facebook ("FA") instead of AdMob ("AF"), and the second
        // "6" tries Facebook and raises it to 2.
        for (String[] run : runs) {
            AdPrefs.setAdShowSequence(ctx, run[0]);
            assertEquals(Long.parseLong(run[1]), AdPrefs.getAllInterCount(ctx));
            // Clears the log so interLoads sees only the requests of this tap.
            ShadowLog.clear();
            more.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof LoadingDialog && dialog.isShowing());
            assertTrue(run[0], driver.follow(3000) instanceof SettingsActivity);
            assertFalse(dialog.isShowing());
            // A second started activity would mean the ad listener fired more than once.
            assertNull("listener called once", driver.nextStarted());
            assertEquals("sequence " + run[0], run[2], interLoads());
        }
        // Only "6" moves the shared counter on a failed load; "5" moves it only on a close.
        assertEquals(2, AdPrefs.getAllInterCount(ctx));

        // Ads off, or an unknown sequence: no dialog, Settings at once.
        int shown = ShadowDialog.getShownDialogs().size();
        // With ads off the tap starts Settings directly; the dialog count taken above shows that
        // neither this tap nor the next one opened a dialog.
        AdPrefs.setIsAdShow(ctx, "false");
        more.performClick();
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        AdPrefs.setIsAdShow(ctx, "true");
        // "7" lies outside the sequences 1 to 6 and gets the same result as ads off.
        AdPrefs.setAdShowSequence(ctx, "7");
        more.performClick();
        next = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Each row preloads the all-banner counter, sets a sequence and shows a small banner; network
     * names the SDK in the layout at once and again after idle, when the failed load has swapped
     * in any fallback. For "3" the layout first holds a Google view, then a Facebook one, and the
     * counter goes from 0 to 2.
     */
    @Test
    public void bannersAndNativesPickNetworkBySequenceAndFallBack() {
        AdPrefs.setIsAdShow(ctx, "true");
        AdPrefs.setIsLiveMode(ctx, "true");
        // Two AdMob ids, so the rotation check below has a list to move through.
        AdPrefs.setAdmobBannerId(ctx, "g1,g2");
        AdPrefs.setFbBannerId(ctx, "f1");
        AppDriver driver = new AppDriver(false);
        Activity activity = driver.launch(new Intent(ctx, StartActivity.class));
        // sequence, all-banner count before, network in the layout at once / after the failure,
        // banner attempts counted
        Object[][] runs = {{"1", 0, 'G', 'G', 1}, {"2", 0, 'F', 'F', 1}, {"3", 0, 'G', 'F', 2},
                {"4", 0, 'F', 'G', 2}, {"5", 1, 'F', 'G', 2}, {"6", 1, 'F', 'F', 1}, {"6", 0, 'G', 'G', 1}};
        for (Object[] run : runs) {
            resetCounters();
            // Preloads the counter, since sequences 5 and 6 choose their first network by it: "6"
            // at 1 picks Facebook, at 0 AdMob.
            for (int i = 0; i < (int) run[1]; i++) AdPrefs.incrementAllBannerCount(ctx);
            AdPrefs.setAdShowSequence(ctx, (String) run[0]);
            LinearLayout layout = new LinearLayout(activity);
            new BannerAds().showBanner(activity, layout, BannerAds.BannerType.BANNER_SMALL);
            assertEquals("seq " + run[0], run[2], network(layout));
            // Runs the looper so the failed load arrives and sequences 3, 4 and 5 put the other
            // network's view in the layout.
            driver.idle();
            assertEquals("seq " + run[0], run[3], network(layout));
            // Expected total is the preloaded count plus the attempts: 1 without fallback, 2 with
            // one.
            assertEquals("seq " + run[0], (int) run[1] + (int) run[4], AdPrefs.getAllBannerCount(ctx));
        }
        // Ids rotate through the comma-separated list by their counter.
        resetCounters();
        // Counter 0 returns the first id, 1 the second, 2 wraps back to the first.
        assertEquals("g1", AdPrefs.getAdmobBannerId(ctx));
        AdPrefs.incrementAdmobBannerCount(ctx);
        assertEquals("g2", AdPrefs.getAdmobBannerId(ctx));
        AdPrefs.incrementAdmobBannerCount(ctx);
        assertEquals("g1", AdPrefs.getAdmobBannerId(ctx));

        // Natives: 3 and 4 fall back to the other network, each attempt counted.
        for (String seq : new String[]{"1", "3", "4"}) {
            resetCounters();
            AdPrefs.setAdShowSequence(ctx, seq);
            new NativeAds().showNative(activity, new LinearLayout(activity), NativeAds.NativeType.NATIVE_SMALL);
            driver.idle();
            // Natives share the all-banner counter: sequence 1 counts one attempt, 3 and 4 count
            // two because each tries the other network after the failure.
            assertEquals("native " + seq, seq.equals("1") ? 1 : 2, AdPrefs.getAllBannerCount(ctx));
        }
        // NativeAdLoader reports the failure and leaves the layout as it was.
        LinearLayout layout = new LinearLayout(activity);
        View kept = new View(activity);
        layout.addView(kept);
        // One-element array so the lambda can raise a count it captures.
        int[] errors = {0};
        new NativeAdLoader(activity, layout, () -> errors[0]++).loadNativeAd(NativeAds.NativeType.NATIVE_BIG);
        driver.idle();
        assertEquals(1, errors[0]);
        // The child added before the load is still first, so the failed load left the layout
        // untouched.
        assertEquals(kept, layout.getChildAt(0));
    }

    /**
     * Asserts a single child and names its SDK: 'G' for Google's AdView, 'F' for Facebook's, '?'
     * for anything else.
     */
    private static char network(LinearLayout layout) {
        assertEquals(1, layout.getChildCount());
        View v = layout.getChildAt(0);
        if (v instanceof com.google.android.gms.ads.AdView) return 'G';
        if (v instanceof com.facebook.ads.AdView) return 'F';
        return '?';
    }

    /**
     * After startup, each return to the foreground must log one app-open request: for the live id
     * in live mode, for the resource id when not live, and none once ads are off.
     */
    @Test
    public void appOpenAdLoadsOnEachReturnToForeground() {
        Host.serverUp();
        AppDriver driver = new AppDriver(false);
        driver.start(SplashActivity.class);
        assertTrue(driver.follow(10000) instanceof StartActivity);
        // The process lifecycle must already be started, so the round trip below is a real
        // background and foreground change.
        assertTrue(ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        AdPrefs.setIsAdShow(ctx, "true");
        AdPrefs.setIsLiveMode(ctx, "true");
        AdPrefs.setAppOpenId(ctx, "live-app-open");
        assertTrue(toForeground(driver).contains("App open ad request for live-app-open"));
        AdPrefs.setIsLiveMode(ctx, "false");
        String resourceId = "App open ad request for " + ctx.getString(R.string.google_app_open_ad_id);
        assertTrue(toForeground(driver).contains(resourceId));
        AdPrefs.setIsAdShow(ctx, "false");
        assertFalse(toForeground(driver).contains(resourceId));
    }

    /** Sends the app to the background and back; returns the app-open requests logged meanwhile. */
    private static List<String> toForeground(AppDriver driver) {
        // The log is cleared after backgrounding, so only requests made on the return are
        // collected.
        driver.background();
        ShadowLog.clear();
        driver.foreground();
        return ShadowLog.getLogsForTag("Ads").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
