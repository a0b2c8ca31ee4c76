package stubhost;

import android.app.Activity;

import com.Video.Magic.v.FlyVideo.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start command (see README): launches the manifest's launcher activity under Robolectric with
 * the server stand-in running (unless -Dserver=off) and the MediaStore stand-in over -Dmedia.dir,
 * optionally with no network (-Dnetwork=off), prints each activity that comes to the top and saves
 * a PNG of each screen in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        if (!"off".equals(System.getProperty("server"))) Host.serverUp();
        if ("off".equals(System.getProperty("network"))) Host.networkOff();
        Host.media(new File(System.getProperty("media.dir", "target/media")));
        AppDriver driver = new AppDriver(true);
        Activity top = driver.start(SplashActivity.class);
        while (top != null) {
            top = driver.follow(Long.getLong("wait.ms", 5000));
        }
        driver.run(1000);
        AppDriver.screenshot(driver.top, driver.top.getClass().getSimpleName());
        Host.serverDown();
    }
}
