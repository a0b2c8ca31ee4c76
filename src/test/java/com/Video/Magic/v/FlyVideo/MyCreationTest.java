/*
 * Checks the My Creation screen against real MP4 files: it writes videos with chosen lengths and
 * modification times, opens the screen from the start card and reads the list as header labels and
 * durations. Rows get real down and up events, so a short touch and a long press reach the list as
 * they would from a finger. A long press enters selection mode, read through AlbumHelper's static
 * flag, and the delete menu with its confirmation removes the files and their MediaStore rows. A
 * second test covers the empty state and its button.
 */
package com.Video.Magic.v.FlyVideo;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Video.Magic.v.FlyVideo.Activity.PlayVideoFromMyCreationActivity;
import com.Video.Magic.v.FlyVideo.Activity.SplashActivity;
import com.Video.Magic.v.FlyVideo.My_Creation_Module.Activity.My_Creation_Activity;
import com.Video.Magic.v.FlyVideo.service.TestVideos;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.gallery.AlbumHelper;
import stubhost.AppDriver;
import stubhost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Creation lists the app's videos by day, plays one and deletes a selection. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    /**
     * One day in milliseconds, used to date the files back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppDriver driver;

    @Test
    public void listsGroupsPlaysAndDeletesTwo() throws IOException {
        File media = tmp.newFolder("media");
        long now = System.currentTimeMillis();
        // Durations format as minutes and seconds: 65000 ms shows "01:05", 125000 "02:05", 9000
        // "00:09" and 600000 "10:00".
        File today = video(media, "I_Video_20_today.mp4", now - 60000, 65000);
        File yesterday = video(media, "I_Video_20_yesterday.mp4", now - DAY, 125000);
        video(media, "I_Video_20_week.mp4", now - 3 * DAY, 9000);
        video(media, "I_Video_20_year.mp4", now - 400 * DAY, 600000);
        // Without the I_Video_ prefix this file never appears in the list, yet it stays in
        // MediaStore after the delete.
        video(media, "holiday.mp4", now - 2 * DAY, 5000);
        Activity screen = openMyCreation(media);
        RecyclerView list = screen.findViewById(R.id.rv_videos_fragment);

        // A day back is labelled Yesterday, three days back by weekday name and 400 days back by
        // year, each header followed by its one video.
        assertEquals(Arrays.asList("Today", "01:05", "Yesterday", "02:05",
                new SimpleDateFormat("EEEE").format(new Date(now - 3 * DAY)), "00:09",
                new SimpleDateFormat("yyyy").format(new Date(now - 400 * DAY)), "10:00"), rows(list));

        // Position 1 is today's video under the Today header; a short touch opens the player with
        // its path.
        touch(list, 1, 0);
        Activity player = driver.follow(2000);
        assertTrue(player instanceof PlayVideoFromMyCreationActivity);
        assertEquals(today.getAbsolutePath(), player.getIntent().getStringExtra("video_path"));

        // A long press selects it and a short touch then deselects it, which leaves selection
        // mode.
        touch(list, 1, 1000);
        touch(list, 1, 0);
        assertFalse(AlbumHelper.selectionMode);
        // Today's video and yesterday's, at position 3 after its header, are then both selected.
        touch(list, 1, 1000);
        touch(list, 3, 0);
        assertTrue(AlbumHelper.selectionMode);
        ArrayList<View> title = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(title, "2 Selected", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        // Delete asks for confirmation; its positive button carries out the delete.
        screen.findViewById(R.id.menu_delete).performClick();
        driver.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.idle();

        assertFalse(today.exists() || yesterday.exists());
        assertEquals(Arrays.asList("I_Video_20_week.mp4", "I_Video_20_year.mp4", "holiday.mp4"),
                storedVideos());
        // Two headers and two videos remain.
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse(AlbumHelper.selectionMode);
        assertEquals(Arrays.asList(new SimpleDateFormat("EEEE").format(new Date(now - 3 * DAY)), "00:09",
                new SimpleDateFormat("yyyy").format(new Date(now - 400 * DAY)), "10:00"), rows(list));
    }

    @Test
    public void noVideosShowsEmptyViewWhoseButtonCloses() throws IOException {
        Activity screen = openMyCreation(tmp.newFolder("empty"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ln_no_data_found_videos).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rv_videos_fragment).getVisibility());
        screen.findViewById(R.id.btn_no_data_create_video).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A real MP4 of the given length, changed at the given time. */
    private static File video(File folder, String name, long modified, long durationMs) throws IOException {
        File file = TestVideos.write(new File(folder, name), durationMs);
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private Activity openMyCreation(File media) {
        // The flag is static, so it is reset before each screen is opened.
        AlbumHelper.selectionMode = false;
        Host.serverUp();
        Host.media(media);
        // Storage access is granted beforehand so the start card can open My Creation straight
        // away.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        driver = new AppDriver(false);
        driver.start(SplashActivity.class);
        Activity start = driver.follow(10000);
        start.findViewById(R.id.cv_my_creation).performClick();
        Activity screen = driver.follow(2000);
        assertTrue(screen instanceof My_Creation_Activity);
        return screen;
    }

    /** The texts of the list's visible rows: a header's label, an item's duration. */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView label = row.findViewById(R.id.label);
            TextView duration = row.findViewById(R.id.tv_video_duration);
            // Header rows have a label view and video rows a duration view; whichever the row has
            // is read.
            texts.add((label != null ? label : duration).getText().toString());
        }
        return texts;
    }

    /** Touches the row at an adapter position as a finger does, held for holdMs. */
    private void touch(RecyclerView list, int position, long holdMs) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // Centre of the row, in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the finger for holdMs plus a margin; 1000 ms passes Android's long-press timeout,
        // while 0 lets the up come soon enough to count as a tap.
        ShadowLooper.idleMainLooper(holdMs + 50, TimeUnit.MILLISECONDS);
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click or long-click handlers run after the up.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private static List<String> storedVideos() {
        List<String> names = new ArrayList<>();
        // Sorted by display name, so the expected list is alphabetical.
        try (Cursor c = AppDriver.app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null,
                MediaStore.MediaColumns.DISPLAY_NAME)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }
}
