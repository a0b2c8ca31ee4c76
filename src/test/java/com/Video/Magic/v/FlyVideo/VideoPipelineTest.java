package com.Video.Magic.v.FlyVideo;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import app.media.model.ImageItem;

import com.Video.Magic.v.FlyVideo.Activity.ImageSelectionActivity;
import com.Video.Magic.v.FlyVideo.Activity.PlayVideoFromMyCreationActivity;
import com.Video.Magic.v.FlyVideo.Activity.PreviewActivity;
import com.Video.Magic.v.FlyVideo.Activity.ProgressActivity;
import com.Video.Magic.v.FlyVideo.Activity.SongEditActivity;
import com.Video.Magic.v.FlyVideo.Activity.SplashActivity;
import com.Video.Magic.v.FlyVideo.Activity.StartActivity;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.CustomClass.FreshDownloadView;
import com.Video.Magic.v.FlyVideo.My_Creation_Module.Activity.My_Creation_Activity;
import com.Video.Magic.v.FlyVideo.TestSound.audio.AudioTrimmer;
import com.Video.Magic.v.FlyVideo.service.CreateVideoService;
import com.Video.Magic.v.FlyVideo.service.ImageCreatorService;

import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubhost.AppDriver;
import stubhost.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** From the start card to an MP4 of the recipe, the progress screen and the player's share. */
@RunWith(RobolectricTestRunner.class)
public class VideoPipelineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AppDriver driver = new AppDriver(false);
    private MyApplication app;

    @Before
    public void setUp() {
        Host.serverUp();
        // A small frame keeps the encode fast.
        MyApplication.imageWidth = 96;
        MyApplication.imageHeight = 64;
        app = MyApplication.getInstance();
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void tearDown() {
        MyApplication.imageWidth = 480;
        MyApplication.imageHeight = 480;
    }

    /** The host lists these services as running, as ActivityManager does for started services. */
    private static void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> cls : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(AppDriver.app(), cls);
            infos.add(info);
        }
        ActivityManager am = (ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(infos);
    }

    private Activity startCard() {
        assertTrue(driver.start(SplashActivity.class) != null);
        Activity start = driver.follow(10000);
        assertTrue(start instanceof StartActivity);
        start.findViewById(R.id.cv_start).performClick();
        return driver.follow(5000);
    }

    /** Clicks the clickable area of the list's row at position, laying the list out first. */
    private void tapRow(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        holder.itemView.findViewById(R.id.clickableView).performClick();
        driver.idle();
    }

    private void waitFor(java.util.concurrent.Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end)
            driver.run(50);
        assertTrue("timed out", done.call());
    }

    @Test
    public void recipeBecomesMp4ThenPlayerSharesIt() throws Exception {
        File media = tmp.newFolder("media");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++)
            Host.photo(new File(media, "Camera/p" + i + ".jpg"), colors[i]);
        Host.media(media);

        Activity selection = startCard();
        assertTrue(selection instanceof ImageSelectionActivity);
        for (ImageItem item : new ArrayList<>(app.getAlbumImages(app.getCurrentAlbum())))
            app.selectImage(item);
        assertEquals(3, app.getSelectedImages().size());
        selection.findViewById(R.id.btn_done).performClick();
        final PreviewActivity preview = (PreviewActivity) driver.follow(5000);
        assertNotNull(preview);

        // The preview starts the default theme's frames; one of them is kept to compare.
        waitFor(() -> app.themeSelections.size() == 2, 20000);
        String fadePath = app.themeSelections.get(0).get(ImageCreatorService.TRANSITION_FRAMES / 2);
        byte[] fadeFrame = Files.readAllBytes(new File(fadePath).toPath());

        preview.findViewById(R.id.btn_theme).performClick();
        tapRow(preview, R.id.rv_themes, 1);
        assertEquals("SLIDE_LEFT", app.getSelectedThemeName());
        preview.findViewById(R.id.btn_frame).performClick();
        tapRow(preview, R.id.rv_frames, 1);
        assertTrue(preview.getSelectedFrame() != -1);

        // The song screen hands back a trimmed MP3 of 3 s.
        File song = Host.sound(tmp.newFolder("music"), "song.mp3");
        File trimmed = new File(song.getParentFile(), "trimmed.mp3");
        AudioTrimmer.create(song.getPath(), p -> true).writeFile(trimmed, 1000, 3000);
        preview.findViewById(R.id.btn_music).performClick();
        Intent songRequest = driver.nextStarted();
        assertEquals(SongEditActivity.class.getName(), songRequest.getComponent().getClassName());
        shadowOf(preview).receiveResult(songRequest, Activity.RESULT_OK,
                new Intent().putExtra("song_path", trimmed.getPath()));

        preview.findViewById(R.id.btn_create).performClick();
        Activity progress = driver.follow(5000);
        assertTrue(progress instanceof ProgressActivity);
        progress.onBackPressed();
        assertFalse(progress.isFinishing());
        Activity player = driver.follow(60000);
        assertTrue(player instanceof PlayVideoFromMyCreationActivity);
        Field ring = FreshDownloadView.class.getDeclaredField("progress");
        ring.setAccessible(true);
        assertEquals(100, ring.getInt(progress.findViewById(R.id.fresh_view)));

        String path = player.getIntent().getStringExtra("video_path");
        File video = new File(path);
        assertTrue(video.getName().matches("I_Video_\\d{8}_\\d{6}\\.mp4"));
        try (Cursor listed = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + "=?", new String[]{path}, null)) {
            assertEquals(1, listed.getCount());
        }
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video));
        DemuxerTrackMeta v = demuxer.getVideoTracks().get(0).getMeta();
        assertEquals(Codec.H264, v.getCodec());
        assertEquals(96, v.getVideoCodecMeta().getSize().getWidth());
        assertEquals(64, v.getVideoCodecMeta().getSize().getHeight());
        assertEquals(3 * CreateVideoService.STILL_FRAMES + 2 * ImageCreatorService.TRANSITION_FRAMES, v.getTotalFrames());
        DemuxerTrackMeta a = demuxer.getAudioTracks().get(0).getMeta();
        assertEquals(3.0, a.getTotalDuration(), 0.1);
        demuxer.close();

        // The second theme made other transition frames.
        String slidePath = app.themeSelections.get(0).get(ImageCreatorService.TRANSITION_FRAMES / 2);
        assertTrue(slidePath.contains("SLIDE_LEFT"));
        assertFalse(Arrays.equals(fadeFrame, Files.readAllBytes(new File(slidePath).toPath())));

        // Any app: the chooser with the video as a content URI.
        player.findViewById(R.id.btn_share).performClick();
        Intent chooser = driver.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("video/*", send.getType());
        // WhatsApp is not installed: its store page opens.
        player.findViewById(R.id.btn_whatsapp).performClick();
        Intent store = driver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("com.whatsapp"));
        player.findViewById(R.id.ivBack).performClick();
        assertTrue(player.isFinishing());

        // My Creation lists it under Today with the length the host read from the file.
        Activity myCreation = driver.launch(new Intent(app, My_Creation_Activity.class));
        RecyclerView list = myCreation.findViewById(R.id.rv_videos_fragment);
        assertEquals("Today", ((TextView) list.getChildAt(0).findViewById(R.id.label)).getText().toString());
        assertEquals("00:08", ((TextView) list.getChildAt(1).findViewById(R.id.tv_video_duration)).getText().toString());
    }

    @Test
    public void whileCreatingStartCardReturnsToProgressWhichClosesWhenLeft() throws Exception {
        Host.media(tmp.newFolder("empty"));
        running(CreateVideoService.class);
        Activity progress = startCard();
        assertTrue(progress instanceof ProgressActivity);
        assertTrue(driver.shown.get(1).isFinishing());
        FreshDownloadView ring = progress.findViewById(R.id.fresh_view);
        Field value = FreshDownloadView.class.getDeclaredField("progress");
        value.setAccessible(true);
        app.onProgress(50);
        assertEquals(50, value.getInt(ring));
        // Left while the service runs: it stops listening and closes.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(progress);
        assertTrue(progress.isFinishing());
        app.onProgress(80);
        assertEquals(50, value.getInt(ring));
    }
}
