/*
 * Walks the photo picker under Robolectric: it writes real JPEG files into album folders, reaches
 * the selection screen through splash, start card and a granted storage request, then taps rows of
 * the album list, image grid and selected strip. Selection state is read back from MyApplication's
 * shared instance, so the assertions check the current album, the per-image counts and the ordered
 * selected list that the screen changes. tap runs the looper before and after each touch, and
 * paths reduces items to file names so results do not depend on the temporary folder.
 */
package com.Video.Magic.v.FlyVideo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.Video.Magic.v.FlyVideo.Activity.ImageSelectionActivity;
import com.Video.Magic.v.FlyVideo.Activity.PreviewActivity;
import com.Video.Magic.v.FlyVideo.Activity.SplashActivity;
import com.Video.Magic.v.FlyVideo.Activity.StartActivity;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media.model.ImageItem;
import stubhost.AppDriver;
import stubhost.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the start card, photos are picked from two albums, one removed, and the preview gets the rest. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectionTest {

    /**
     * A fresh folder per test; every photo and album is created under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set when the selection screen is opened and used by tap to run the looper.
     */
    private AppDriver driver;

    /** Two albums of two JPEGs each in a media folder. */
    private File photos() throws Exception {
        // Each subfolder becomes an album, here Beach and Garden with two photos each.
        File root = tmp.newFolder("DCIM");
        Host.photo(new File(root, "Beach/b1.jpg"), Color.BLUE);
        Host.photo(new File(root, "Beach/b2.jpg"), Color.CYAN);
        Host.photo(new File(root, "Garden/g1.jpg"), Color.GREEN);
        Host.photo(new File(root, "Garden/g2.jpg"), Color.YELLOW);
        return root;
    }

    /** Splash, start card, storage permission granted: the selection screen over the folder (null: as set up). */
    private ImageSelectionActivity openSelection(File root) throws Exception {
        // Null skips registering a folder, for a test whose media rows were already set up.
        if (root != null)
            Host.media(root);
        driver = new AppDriver(false);
        driver.start(SplashActivity.class);
        StartActivity start = (StartActivity) driver.follow(10000);
        assertNotNull(start);
        start.findViewById(R.id.cv_start).performClick();
        // The start card first raises the permission request instead of opening the screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, driver.nextStarted().getAction());
        String[] asked = shadowOf(start).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // Grants the requested permissions in the shadow and delivers the result by hand, since
        // nothing answers the request in a Robolectric run.
        shadowOf(AppDriver.app()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Request code 2000 is the one the start screen answers by opening the selection, as the
        // next assertion shows.
        start.onRequestPermissionsResult(2000, asked, granted);
        Activity next = driver.follow(5000);
        assertTrue(next instanceof ImageSelectionActivity);
        // Extra time for the albums to be read and the first rows bound.
        driver.run(1500);
        return (ImageSelectionActivity) next;
    }

    /** Taps a view of the given id in the list's row at position, after Glide had time to load. */
    private void tap(RecyclerView list, int position, int id) {
        // Runs the looper first so the row is bound; findViewHolderForAdapterPosition returns null
        // for a row that is not.
        driver.run(500);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        holder.itemView.findViewById(id).performClick();
        // Lets work posted by the click finish before the caller asserts.
        driver.idle();
    }

    private static List<String> paths(List<ImageItem> items) {
        List<String> paths = new ArrayList<>();
        for (ImageItem item : items) paths.add(new File(item.path).getName());
        return paths;
    }

    /**
     * Two Beach photos are picked, then Garden's first photo twice; removing strip row 1 drops the
     * second Beach pick and leaves [first Beach, first Garden, first Garden] in that order, which
     * the preview then receives unchanged.
     */
    @Test
    public void picksFromBothAlbumsRemovesOneAndPreviewGetsTheRestInOrder() throws Exception {
        ImageSelectionActivity screen = openSelection(photos());
        MyApplication app = MyApplication.getInstance();
        RecyclerView albums = screen.findViewById(R.id.rv_album);
        RecyclerView grid = screen.findViewById(R.id.rv_images);
        RecyclerView strip = screen.findViewById(R.id.rv_selected);
        // Beach is the first album and is open when the screen appears.
        assertEquals("Beach", app.getCurrentAlbum());
        assertEquals(2, albums.getAdapter().getItemCount());

        List<String> beach = paths(app.getAlbumImages("Beach"));
        tap(grid, 0, R.id.clickableView);
        tap(grid, 1, R.id.clickableView);
        tap(albums, 1, R.id.clickableView);
        assertEquals("Garden", app.getCurrentAlbum());
        List<String> garden = paths(app.getAlbumImages("Garden"));
        tap(grid, 0, R.id.clickableView);
        // Tapping the same image again selects it a second time: its count becomes 2 and the grid
        // badge shows it padded as "02".
        tap(grid, 0, R.id.clickableView);
        ImageItem twice = app.getAlbumImages("Garden").get(0);
        assertEquals(2, twice.count);
        driver.run(300);
        View badge = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView1);
        assertEquals("02", ((android.widget.TextView) badge).getText().toString());

        // Takes the second Beach photo out of the strip.
        tap(strip, 1, R.id.ivRemove);
        List<String> expected = Arrays.asList(beach.get(0), garden.get(0), garden.get(0));
        assertEquals(expected, paths(app.getSelectedImages()));
        // The removed Beach photo's count falls back to 0.
        assertEquals(0, app.getAlbumImages("Beach").get(1).count);

        screen.findViewById(R.id.btn_done).performClick();
        Activity preview = driver.follow(3000);
        assertTrue(preview instanceof PreviewActivity);
        // Done closes the selection screen as it opens the preview.
        assertTrue(screen.isFinishing());
        assertEquals(expected, paths(app.getSelectedImages()));
    }

    /**
     * A file that does not decode is refused with a toast and stays out of the selection; Done
     * with nothing picked neither starts an activity nor closes the screen.
     */
    @Test
    public void brokenPhotoIsRefusedAndDoneWithNothingPickedStays() throws Exception {
        File root = photos();
        File broken = new File(root, "Odd/broken.jpg");
        broken.getParentFile().mkdirs();
        Files.write(broken.toPath(), "not a picture".getBytes());
        ImageSelectionActivity screen = openSelection(root);
        MyApplication app = MyApplication.getInstance();
        // Albums appear as Beach, Garden, Odd, so position 2 is the folder holding the broken
        // file.
        tap((RecyclerView) screen.findViewById(R.id.rv_album), 2, R.id.clickableView);
        assertEquals("Odd", app.getCurrentAlbum());
        tap((RecyclerView) screen.findViewById(R.id.rv_images), 0, R.id.clickableView);
        assertEquals("Image currpted or not support.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getSelectedImages().size());

        screen.findViewById(R.id.btn_done).performClick();
        assertNull(driver.nextStarted());
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.selection_none_picked), ShadowToast.getTextOfLatestToast());
    }

    /** A photo that MediaStore lists with an empty album name: its album is listed with the others. */
    @Test
    public void albumWithEmptyNameIsListed() throws Exception {
        // Registers the folder first and then adds a MediaStore row with an empty bucket name;
        // openSelection(null) keeps this setup as it is.
        File root = photos();
        Host.media(root);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, Host.photo(new File(tmp.getRoot(), "top.jpg"), Color.RED).getPath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "");
        AppDriver.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        ImageSelectionActivity screen = openSelection(null);
        RecyclerView albums = screen.findViewById(R.id.rv_album);
        assertEquals(3, albums.getAdapter().getItemCount());
        driver.run(300);
        View first = albums.findViewHolderForAdapterPosition(0).itemView;
        // Beach and Garden hold two photos each, so the first row reading "(1)" is the empty-named
        // album with its single photo.
        assertEquals("(1)", ((android.widget.TextView) first.findViewById(R.id.tv_image_count)).getText().toString());
    }

    /** Opened from the preview to add photos: removal stops at three with the toast; done just closes. */
    @Test
    public void fromPreviewKeepsThreePhotosAndReturns() throws Exception {
        // All four photos are selected before the screen is launched directly with limitMinimum,
        // the extra it carries when opened from the preview.
        Host.media(photos());
        MyApplication app = MyApplication.getInstance();
        // Clears any selection left in the shared application instance by an earlier test.
        app.clearSession();
        for (String album : new String[]{"Beach", "Garden"})
            for (ImageItem item : app.getAlbumImages(album)) app.selectImage(item);
        driver = new AppDriver(false);
        ImageSelectionActivity screen = (ImageSelectionActivity) driver.launch(new Intent(AppDriver.app(),
                ImageSelectionActivity.class).putExtra("limitMinimum", true));
        RecyclerView strip = screen.findViewById(R.id.rv_selected);
        // Removing the fourth photo brings the count down to three, the floor: the toast appears
        // and row 0's remove button is hidden.
        tap(strip, 3, R.id.ivRemove);
        assertEquals(3, app.getSelectedImages().size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("At least 3 images"));
        driver.run(300);
        assertEquals(View.GONE, strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivRemove).getVisibility());

        // Done here only closes the screen instead of opening the preview again.
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(screen.isFinishing());
        assertNull(driver.nextStarted());
    }
}
