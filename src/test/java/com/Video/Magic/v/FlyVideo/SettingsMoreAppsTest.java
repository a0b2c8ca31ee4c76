package com.Video.Magic.v.FlyVideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Video.Magic.v.FlyVideo.Activity.MoreAppsActivity;
import com.Video.Magic.v.FlyVideo.Activity.SettingsActivity;
import com.Video.Magic.v.FlyVideo.Activity.SplashActivity;
import com.Video.Magic.v.FlyVideo.Activity.StartActivity;
import com.Video.Magic.v.FlyVideo.Services.AppListLoader;
import com.Video.Magic.v.FlyVideo.Services.Constent_ServiceCall_Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubhost.AppDriver;
import stubhost.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: Settings (from the start screen's More card) and More Apps (from Settings). */
@RunWith(RobolectricTestRunner.class)
public class SettingsMoreAppsTest {

    private AppDriver driver;

    /** Splash, start screen, More card (through the interstitial flow), Settings. */
    private SettingsActivity openSettings() {
        driver = new AppDriver(false);
        driver.start(SplashActivity.class);
        Activity start = driver.follow(10000);
        assertTrue(start instanceof StartActivity);
        start.findViewById(R.id.cv_more).performClick();
        Activity settings = driver.follow(10000);
        assertTrue(String.valueOf(settings), settings instanceof SettingsActivity);
        return (SettingsActivity) settings;
    }

    /**
     * Runs the main looper for a time, advancing its clock one frame at a time: the grid's marquee
     * labels ask for frames forever, so an idle that waits for no work would never end.
     */
    private static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void explore() {
        Host.serverUp();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new AppListLoader(AppDriver.app()).deleteAll();
        StubServer.clearReceived();
        SettingsActivity settings = openSettings();
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        settings.findViewById(R.id.tv_moreApp).performClick();
        Activity more = driver.follow(5000);
        assertTrue(more instanceof MoreAppsActivity);
        pump(3000);
        RecyclerView rv = more.findViewById(R.id.aa_lvAssignApp);
        System.out.println("items " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount() + " h " + rv.getHeight());
        rv.scrollBy(0, 5000);
        pump(3000);
        System.out.println("items " + rv.getAdapter().getItemCount());
        rv.scrollBy(0, 5000);
        pump(3000);
        System.out.println("items " + rv.getAdapter().getItemCount());
        System.out.println(StubServer.received());
        System.out.println(java.util.Arrays.toString(new File(Constent_ServiceCall_Module.imagesDirectory).list()));
    }
}
