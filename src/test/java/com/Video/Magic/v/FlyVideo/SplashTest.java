/*
 * Starts the app at its splash screen and checks that it reaches the start screen whether the
 * server answers, is down or the network is off, and that an answered config is stored in AdPrefs.
 */
package com.Video.Magic.v.FlyVideo;

import android.app.Activity;
import android.content.Context;

import com.Video.Magic.v.FlyVideo.Activity.SplashActivity;
import com.Video.Magic.v.FlyVideo.Activity.StartActivity;
import com.Video.Magic.v.FlyVideo.adclass.AdPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.AppDriver;
import stubhost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The splash loads the ad config from the server stand-in and always reaches the start screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void onlineConfigLandsInAdPrefsThenStartScreen() {
        Host.serverUp();
        Context context = AppDriver.app();
        AppDriver driver = new AppDriver(false);
        driver.start(SplashActivity.class);
        Activity next = driver.follow(10000);
        assertTrue(next instanceof StartActivity);
        // These four values come from the server's config reply.
        assertEquals("true", AdPrefs.getIsAdShow(context));
        assertEquals("true", AdPrefs.getIsSplashAdShow(context));
        assertEquals("1", AdPrefs.getAdShowSequence(context));
        assertEquals("standin-admob-inter-1", AdPrefs.getAdmobInterId(context));
    }

    @Test
    public void serverDownStillReachesStartScreenWithoutConfig() {
        Host.serverDown();
        AppDriver driver = new AppDriver(false);
        driver.start(SplashActivity.class);
        Activity next = driver.follow(10000);
        // The server is brought back before asserting, so a failure does not leave it down for
        // later tests.
        Host.serverUp();
        assertTrue(next instanceof StartActivity);
        // Without a reply the ad flag keeps "false".
        assertEquals("false", AdPrefs.getIsAdShow(AppDriver.app()));
    }

    @Test
    public void offlineWaitsOneAndAHalfSecondsThenStartScreen() {
        Host.networkOff();
        AppDriver driver = new AppDriver(false);
        driver.start(SplashActivity.class);
        // Offline, nothing starts at once; 1500 ms of looper time must pass first, then follow
        // finds the start screen within 100 ms.
        assertNull(driver.nextStarted());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(driver.follow(100) instanceof StartActivity);
    }
}
