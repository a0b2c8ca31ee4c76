/*
 * Drives the preview screen end to end: it builds an album of three photos and two sounds, reaches
 * the preview through splash, start card and selection, then exercises arranging, start and end
 * titles, photo editing, themes, frames, music trimming, adding photos and creating the video.
 * Most checks read MyApplication's selected list, which the preview and its child screens change
 * in place, so the steps depend on each other: titles shift the positions used by the edit, and
 * the MP3 trimmed last is the music the create service receives. Helpers lay out each RecyclerView
 * at a fixed size so rows are bound before they are tapped, and run the looper after each click.
 */
package com.Video.Magic.v.FlyVideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Video.Magic.v.FlyVideo.Activity.*;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.TestSound.audio.AudioTrimmer;
import com.Video.Magic.v.FlyVideo.service.*;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.files.ThemeFiles;
import app.media.model.ImageItem;
import app.media.theme.MovieTheme;
import app.ui.adapter.SelectedAdapter;
import stubhost.AppDriver;
import stubhost.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Each choice of the preview screen reaches the video's recipe and the create intent. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One driver for the whole test; helpers reuse it to run the looper and follow started
     * activities.
     */
    private final AppDriver driver = new AppDriver(false);
    /**
     * Shared application instance whose selection, theme and album lists the screens change.
     */
    private final MyApplication app = MyApplication.getInstance();

    @Test
    public void choicesReachTheRecipeAndCreateStartsTheVideo() throws Exception {
        File media = tmp.newFolder("media");
        Host.photo(new File(media, "Album/a.jpg"), Color.RED);
        Host.photo(new File(media, "Album/b.jpg"), Color.rgb(100, 160, 100));
        Host.photo(new File(media, "Album/c.jpg"), Color.BLUE);
        Host.sound(media, "song.mp3");
        Host.sound(media, "tone.wav");
        Activity preview = reachPreview(media);
        // Kept as one reference for the whole test; later assertions see the changes the screens
        // make to it.
        List<ImageItem> sel = app.getSelectedImages();

        // Arrange: a drag swaps the first two photos
        SelectedAdapter arrange = arrangeAdapter(preview);
        // The photos were selected in path order a, b, c; swapping rows 0 and 1 gives b, a, c.
        arrange.swapItems(0, 1);
        assertEquals("[b.jpg, a.jpg, c.jpg]", names(sel));

        // Titles go first and last; a second start title replaces the first one
        tapTitle(preview, R.id.btn_start_title, R.id.rv_start_titles, 0);
        // Its thumbnail colour is the reference for telling the second start title from the first.
        int firstTitle = firstThumbnail(preview);
        tapTitle(preview, R.id.btn_start_title, R.id.rv_start_titles, 1);
        // The arrange list shows the new start title, not the one chosen before
        assertNotEquals(firstTitle, firstThumbnail(preview));
        tapTitle(preview, R.id.btn_end_title, R.id.rv_end_titles, 0);
        // The titles are inserted as startImage.jpg first and endImage.jpg last, around the
        // photos.
        assertEquals("[startImage.jpg, b.jpg, a.jpg, c.jpg, endImage.jpg]", names(sel));
        // With titles the ends stay put; the middle still moves
        click(preview, R.id.btn_arrange);
        arrange = arrangeAdapter(preview);
        // Laid out first so a bound row exists for the swap and the check below.
        item(preview, R.id.rv_arrange, 0);
        // Moving a photo onto the start title's place is refused.
        arrange.swapItems(0, 1);
        // The blocked move leaves the shown order as it is
        assertEquals("1", ((TextView) item(preview, R.id.rv_arrange, 0).findViewById(R.id.textNumber_)).getText().toString());
        // Moving the end title is refused too, while swapping 1 and 2 exchanges b and a in the
        // middle.
        arrange.swapItems(4, 3);
        arrange.swapItems(1, 2);
        // As the drag's end does (ItemTouchHelper's clearView)
        arrange.notifyDataSetChanged();
        assertEquals("[startImage.jpg, a.jpg, b.jpg, c.jpg, endImage.jpg]", names(sel));

        // Edit photo b (position 2): filter, sticker, text, save replaces it
        item(preview, R.id.rv_arrange, 2).findViewById(R.id.iv_edit_).performClick();
        Activity edit = driver.follow(3000);
        assertTrue(edit instanceof EditImage_Activity);
        item(edit, R.id.rv_filters, 1).findViewById(R.id.adapter_img_view1).performClick();
        item(edit, R.id.rv_stickers, 0).findViewById(R.id.iv_sticker).performClick();
        ((EditText) edit.findViewById(R.id.et_text)).setText("Hello");
        click(edit, R.id.btn_add_text);
        click(edit, R.id.btn_save);
        assertTrue(edit.isFinishing());
        File edited = new File(sel.get(2).path);
        // The save writes a new file whose name starts with edit_ and puts its path at the same
        // index.
        assertTrue(edited.getName().startsWith("edit_"));
        Bitmap picture = BitmapFactory.decodeFile(edited.getAbsolutePath());
        // A pixel near the corner, away from the centred sticker and text.
        int corner = picture.getPixel(2, 2);
        // The NAVY overlay lifts blue and lowers red outside the centred sticker and text
        assertTrue(Color.blue(corner) > 150 && Color.red(corner) < 60);

        // Theme: the pick is recorded and its frames are started
        click(preview, R.id.btn_theme);
        item(preview, R.id.rv_themes, 1).findViewById(R.id.clickableView).performClick();
        // Picking a theme starts ImageCreatorService with the theme's name as selected_theme.
        Intent creator = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName() + " SLIDE_LEFT",
                creator.getComponent().getClassName() + " " + creator.getStringExtra("selected_theme"));
        assertEquals(MovieTheme.SLIDE_LEFT, app.selectedTheme);

        // Frame: a frame writes ThemeFiles.file at the output size, No Frame removes it
        click(preview, R.id.btn_frame);
        // Row 2 is a frame and row 0 is No Frame; picking the frame again after removal writes the
        // file anew.
        tapItem(preview, R.id.rv_frames, 2);
        Bitmap frame = BitmapFactory.decodeFile(ThemeFiles.file.getAbsolutePath());
        assertEquals(MyApplication.imageWidth + "x" + MyApplication.imageHeight, frame.getWidth() + "x" + frame.getHeight());
        tapItem(preview, R.id.rv_frames, 0);
        assertFalse(ThemeFiles.file.exists());
        tapItem(preview, R.id.rv_frames, 2);
        assertTrue(ThemeFiles.file.exists());

        // Music: one second of the WAV, then one second of the MP3, which stays the video's music
        String wav = trimSong(preview, "tone", 500, 1500);
        // A trim from 500 to 1500 ms must last 1000 ms, within 5 ms for the WAV and within 30 ms
        // for the MP3.
        assertEquals(1000, AudioTrimmer.create(wav, null).getDurationMs(), 5);
        String mp3 = trimSong(preview, "song", 1000, 2000);
        assertEquals(1000, AudioTrimmer.create(mp3, null).getDurationMs(), 30);

        // Adding a photo from the preview keeps the end title last
        click(preview, R.id.btn_add);
        Activity more = driver.follow(3000);
        // Opened from the preview, the selection screen is in minimum-limit mode.
        assertTrue(((ImageSelectionActivity) more).limitMinimum);
        ImageItem added = app.getAlbumImages("Album").get(0);
        // Selects through the application directly instead of through the grid.
        app.selectImage(added);
        click(more, R.id.btn_done);
        // The preview is resumed by hand once the selection screen closes, so the assertions below
        // see the photo it took in.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(preview);
        // The order is now start title, a, edited b, c, the added photo and the end title, so the
        // added photo sits at index 4.
        assertEquals(added, sel.get(4));
        assertTrue(names(sel).endsWith("c.jpg, " + new File(added.path).getName() + ", endImage.jpg]"));

        // Create: the service gets the music, the progress screen opens
        preview.findViewById(R.id.btn_create).performClick();
        // Create starts CreateVideoService with the last trimmed song as music_path and opens
        // ProgressActivity.
        Intent create = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(CreateVideoService.class.getName(), create.getComponent().getClassName());
        assertEquals(mp3, create.getStringExtra("music_path"));
        assertEquals(ProgressActivity.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
        // The edited photo is still the entry at index 2 when the video is created.
        assertEquals(edited.getAbsolutePath(), sel.get(2).path);
    }

    @Test
    public void failedSongWriteShowsTheErrorAndStays() throws Exception {
        File media = tmp.newFolder("media");
        Host.sound(media, "tone.wav");
        Host.media(media);
        File blocker = new File(AppDriver.app().getFilesDir(), "music");
        ThemeFiles.delete(blocker);
        blocker.createNewFile();
        Activity songs = driver.launch(new Intent(AppDriver.app(), SongEditActivity.class));
        pickAndSave(songs, "tone", 0, 1000);
        ThemeFiles.delete(blocker);
        assertFalse(songs.isFinishing());
        assertEquals(songs.getString(R.string.write_error), ShadowToast.getTextOfLatestToast());
    }

    /** Splash, start card with storage granted, selection of the album's photos by name, done. */
    private Activity reachPreview(File media) {
        // Permissions are granted beforehand, so the start card goes straight to the selection
        // screen.
        Host.media(media);
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        driver.start(SplashActivity.class);
        Activity start = driver.follow(10000);
        assertTrue(start instanceof StartActivity);
        click(start, R.id.cv_start);
        Activity selection = driver.follow(3000);
        assertTrue(selection instanceof ImageSelectionActivity);
        ArrayList<ImageItem> album = new ArrayList<>(app.getAlbumImages("Album"));
        // Sorted by path so the selection order is a, b, c.
        Collections.sort(album, (x, y) -> x.path.compareTo(y.path));
        for (ImageItem item : album)
            app.selectImage(item);
        click(selection, R.id.btn_done);
        Activity preview = driver.follow(3000);
        assertTrue(preview instanceof PreviewActivity);
        // No frame file exists when the preview first opens.
        assertFalse(ThemeFiles.file.exists());
        return preview;
    }

    /** Opens the music screen, trims the song; hands the result back to the preview. */
    private String trimSong(Activity preview, String title, int start, int end) {
        click(preview, R.id.btn_music);
        Activity songs = driver.follow(3000);
        pickAndSave(songs, title, start, end);
        assertTrue(songs.isFinishing());
        Intent result = shadowOf(songs).getResultIntent();
        // Hands the music screen's result back to the preview by hand, as the framework would on
        // its return.
        shadowOf(preview).receiveResult(songs.getIntent(), shadowOf(songs).getResultCode(), result);
        return result.getStringExtra("song_path");
    }

    /**
     * Picks the song whose row text starts with title, sets the trim range in milliseconds on the
     * two seek bars and saves.
     */
    private void pickAndSave(Activity songs, String title, int start, int end) {
        ListView list = songs.findViewById(R.id.lv_songs);
        int position = 0;
        while (!String.valueOf(list.getAdapter().getItem(position)).startsWith(title))
            position++;
        list.performItemClick(null, position, position);
        ((SeekBar) songs.findViewById(R.id.sb_start)).setProgress(start);
        ((SeekBar) songs.findViewById(R.id.sb_end)).setProgress(end);
        click(songs, R.id.btn_save_song);
        // Waits up to 40 steps of 50 ms, 2 s in all, for the save to close the screen; a failed
        // save leaves it open.
        for (int i = 0; i < 40 && !songs.isFinishing(); i++)
            driver.run(50);
    }

    /** Taps a title; at no time is it in the selection before its file is written. */
    private void tapTitle(Activity preview, int button, int listId, int position) {
        click(preview, button);
        item(preview, listId, position).findViewById(R.id.iv_start_image).performClick();
        List<ImageItem> sel = app.getSelectedImages();
        boolean start = listId == R.id.rv_start_titles;
        // Polls 30 times, 50 ms apart: whenever the title's slot holds its title path, that file
        // must already have content.
        for (int i = 0; i < 30; i++) {
            // The start title sits at index 0 and the end title at the last index.
            String path = sel.get(start ? 0 : sel.size() - 1).path;
            if (path.endsWith(start ? "/startImage.jpg" : "/endImage.jpg"))
                assertTrue("title listed before written", new File(path).length() > 0);
            driver.run(50);
        }
    }

    /** Centre colour of the arrange list's first thumbnail, once loaded. */
    private int firstThumbnail(Activity preview) {
        click(preview, R.id.btn_arrange);
        item(preview, R.id.rv_arrange, 0);
        // Time for the thumbnail to load before its pixel is read.
        driver.run(1000);
        ImageView thumb = item(preview, R.id.rv_arrange, 0).findViewById(R.id.ivThumb_);
        Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void tapItem(Activity activity, int listId, int position) {
        item(activity, listId, position).findViewById(R.id.clickableView).performClick();
        driver.idle();
    }

    /** The list's row at that position, laid out. */
    private static View item(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolls, measures at 1080 wide and at most 1920 high, and lays out so the row at
        // position is bound before its holder is looked up.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static SelectedAdapter arrangeAdapter(Activity preview) {
        return (SelectedAdapter) ((RecyclerView) preview.findViewById(R.id.rv_arrange)).getAdapter();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        driver.idle();
    }

    /**
     * Gives the names as List.toString does, for example "[b.jpg, a.jpg, c.jpg]".
     */
    private static String names(List<ImageItem> items) {
        List<String> names = new ArrayList<>();
        for (ImageItem item : items)
            names.add(new File(item.path).getName());
        return names.toString();
    }
}
