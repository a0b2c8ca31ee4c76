package com.Video.Magic.v.FlyVideo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.Video.Magic.v.FlyVideo.Activity.EditImage_Activity;
import com.Video.Magic.v.FlyVideo.Activity.ImageSelectionActivity;
import com.Video.Magic.v.FlyVideo.Activity.PreviewActivity;
import com.Video.Magic.v.FlyVideo.Activity.ProgressActivity;
import com.Video.Magic.v.FlyVideo.Activity.SongEditActivity;
import com.Video.Magic.v.FlyVideo.Activity.SplashActivity;
import com.Video.Magic.v.FlyVideo.Activity.StartActivity;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.TestSound.audio.AudioTrimmer;
import com.Video.Magic.v.FlyVideo.service.CreateVideoService;
import com.Video.Magic.v.FlyVideo.service.ImageCreatorService;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: each choice of the preview screen reaches the video's recipe and the create intent. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AppDriver driver = new AppDriver(false);
    private final MyApplication app = MyApplication.getInstance();

    @Test
    public void choicesReachTheRecipeAndCreateStartsTheVideo() throws Exception {
        File media = tmp.newFolder("media");
        File a = Host.photo(new File(media, "Album/a.jpg"), Color.RED);
        File b = Host.photo(new File(media, "Album/b.jpg"), Color.rgb(100, 160, 100));
        File c = Host.photo(new File(media, "Album/c.jpg"), Color.BLUE);
        Host.sound(media, "song.mp3");
        Host.sound(media, "tone.wav");
        Activity preview = reachPreview(media);
        List<ImageItem> sel = app.getSelectedImages();

        // Arrange: a drag swaps the first two photos
        SelectedAdapter arrange = (SelectedAdapter) list(preview, R.id.rv_arrange).getAdapter();
        arrange.swapItems(0, 1);
        assertEquals(paths(b, a, c), paths(sel));

        // Titles go first and last; a second start title replaces the first one
        tapTitle(preview, R.id.btn_start_title, R.id.rv_start_titles, 0);
        tapTitle(preview, R.id.btn_start_title, R.id.rv_start_titles, 1);
        tapTitle(preview, R.id.btn_end_title, R.id.rv_end_titles, 0);
        assertEquals(5, sel.size());
        assertTrue(sel.get(0).path.endsWith("/startImage.jpg") && new File(sel.get(0).path).length() > 0);
        assertTrue(sel.get(4).path.endsWith("/endImage.jpg") && new File(sel.get(4).path).length() > 0);
        // With titles the ends stay put; the middle still moves
        click(preview, R.id.btn_arrange);
        arrange = (SelectedAdapter) list(preview, R.id.rv_arrange).getAdapter();
        arrange.swapItems(0, 1);
        arrange.swapItems(4, 3);
        arrange.swapItems(1, 2);
        // As the drag's end does (ItemTouchHelper's clearView)
        arrange.notifyDataSetChanged();
        assertEquals(paths(a, b, c), paths(sel.subList(1, 4)));

        // Edit photo b (position 2): filter, sticker, text, save replaces it
        driver.idle();
        RecyclerView.ViewHolder holder = holderAt(list(preview, R.id.rv_arrange), 2);
        holder.itemView.findViewById(R.id.iv_edit_).performClick();
        Activity edit = driver.follow(3000);
        assertTrue(edit instanceof EditImage_Activity);
        holderAt(list(edit, R.id.rv_filters), 1).itemView.findViewById(R.id.adapter_img_view1).performClick();
        holderAt(list(edit, R.id.rv_stickers), 0).itemView.findViewById(R.id.iv_sticker).performClick();
        ((EditText) edit.findViewById(R.id.et_text)).setText("Hello");
        click(edit, R.id.btn_add_text);
        click(edit, R.id.btn_save);
        assertTrue(edit.isFinishing());
        File edited = new File(sel.get(2).path);
        assertNotEquals(b, edited);
        Bitmap picture = BitmapFactory.decodeFile(edited.getAbsolutePath());
        int corner = picture.getPixel(2, 2);
        // The NAVY overlay lifts blue and lowers red outside the centred sticker and text
        assertTrue(Color.blue(corner) > 150 && Color.red(corner) < 60);

        // Theme: the pick is recorded and its frames are started
        click(preview, R.id.btn_theme);
        holderAt(list(preview, R.id.rv_themes), 1).itemView.findViewById(R.id.clickableView).performClick();
        Intent creator = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName(), creator.getComponent().getClassName());
        assertEquals(MovieTheme.SLIDE_LEFT.toString(), creator.getStringExtra("selected_theme"));
        assertEquals(MovieTheme.SLIDE_LEFT, app.selectedTheme);

        // Frame: a frame writes ThemeFiles.file at the output size, No Frame removes it
        click(preview, R.id.btn_frame);
        RecyclerView frames = list(preview, R.id.rv_frames);
        tapItem(frames, 2, R.id.clickableView);
        Bitmap frame = BitmapFactory.decodeFile(ThemeFiles.file.getAbsolutePath());
        assertEquals(MyApplication.imageWidth, frame.getWidth());
        assertEquals(MyApplication.imageHeight, frame.getHeight());
        tapItem(frames, 0, R.id.clickableView);
        assertFalse(ThemeFiles.file.exists());
        tapItem(frames, 2, R.id.clickableView);
        assertTrue(ThemeFiles.file.exists());

        // Music: one second of the WAV, then one second of the MP3, which stays the video's music
        String wav = trimSong(preview, "tone", 500, 1500);
        assertEquals(1000, AudioTrimmer.create(wav, null).getDurationMs(), 5);
        String mp3 = trimSong(preview, "song", 1000, 2000);
        assertEquals(1000, AudioTrimmer.create(mp3, null).getDurationMs(), 30);

        // Adding a photo from the preview keeps the end title last
        click(preview, R.id.btn_add);
        Activity more = driver.follow(3000);
        assertTrue(((ImageSelectionActivity) more).limitMinimum);
        app.selectImage(app.getAlbumImages("Album").get(0));
        click(more, R.id.btn_done);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(preview);
        assertEquals(6, sel.size());
        assertTrue(sel.get(5).path.endsWith("/endImage.jpg"));

        // Create: the service gets the music, the progress screen opens
        preview.findViewById(R.id.btn_create).performClick();
        Intent create = shadowOf(AppDriver.app()).getNextStartedService();
        assertEquals(CreateVideoService.class.getName(), create.getComponent().getClassName());
        assertEquals(mp3, create.getStringExtra("music_path"));
        assertEquals(ProgressActivity.class.getName(),
                shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName());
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
        Collections.sort(album, (x, y) -> x.path.compareTo(y.path));
        for (ImageItem item : album)
            app.selectImage(item);
        click(selection, R.id.btn_done);
        Activity preview = driver.follow(3000);
        assertTrue(preview instanceof PreviewActivity);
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
        shadowOf(preview).receiveResult(songs.getIntent(), shadowOf(songs).getResultCode(), result);
        return result.getStringExtra("song_path");
    }

    private void pickAndSave(Activity songs, String title, int start, int end) {
        ListView list = songs.findViewById(R.id.lv_songs);
        int position = 0;
        while (!String.valueOf(list.getAdapter().getItem(position)).startsWith(title))
            position++;
        list.performItemClick(null, position, position);
        ((SeekBar) songs.findViewById(R.id.sb_start)).setProgress(start);
        ((SeekBar) songs.findViewById(R.id.sb_end)).setProgress(end);
        click(songs, R.id.btn_save_song);
        for (int i = 0; i < 40 && !songs.isFinishing(); i++)
            driver.run(50);
    }

    /** Taps a title; at no time is it in the selection before its file is written. */
    private void tapTitle(Activity preview, int button, int listId, int position) {
        click(preview, button);
        holderAt(list(preview, listId), position).itemView.findViewById(R.id.iv_start_image).performClick();
        List<ImageItem> sel = app.getSelectedImages();
        boolean start = listId == R.id.rv_start_titles;
        for (int i = 0; i < 30; i++) {
            String path = sel.get(start ? 0 : sel.size() - 1).path;
            if (path.endsWith(start ? "/startImage.jpg" : "/endImage.jpg"))
                assertTrue("title listed before written", new File(path).length() > 0);
            driver.run(50);
        }
    }

    private void tapItem(RecyclerView list, int position, int viewId) {
        holderAt(list, position).itemView.findViewById(viewId).performClick();
        driver.idle();
    }

    private RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position);
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        driver.idle();
    }

    private static List<String> paths(File... files) {
        List<String> paths = new ArrayList<>();
        for (File file : files)
            paths.add(file.getAbsolutePath());
        return paths;
    }

    private static List<String> paths(List<ImageItem> items) {
        List<String> paths = new ArrayList<>();
        for (ImageItem item : items)
            paths.add(item.path);
        return paths;
    }
}
