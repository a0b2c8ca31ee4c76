/*
 * Plays a looping preview of the photos held in MyApplication's shared selection, and lets the
 * user arrange them, add start and end title images, and pick a theme, frame and music before
 * starting the render. A Handler drives the preview: previewRunnable calls showPreviewTick every
 * TICK_MS and posts itself again, and refreshPreview restarts it from the first photo whenever the
 * order or the titles change. Title images are kept in the selection list itself and are
 * recognised by the file names startImage.jpg and endImage.jpg at its two ends, which is why
 * onResume, hasTitle, putTitle and setArrangeAdapter all check those positions. Each edit to the
 * selection sets the shared MyApplication.imagesChanged flag.
 */
package com.Video.Magic.v.FlyVideo.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.files.ThemeFiles;
import app.media.model.ImageItem;
import app.media.theme.MovieTheme;
import app.media.util.BitmapUtils;
import app.ui.adapter.FrameImageAdapter;
import app.ui.adapter.MovieThemeAdapter;
import app.ui.adapter.SelectedAdapter;
import app.ui.adapter.ThemeAdapter;
import app.ui.callback.FrameEndListener;
import app.ui.callback.FrameStartListener;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.service.CreateVideoService;
import com.Video.Magic.v.FlyVideo.service.ImageCreatorService;

import java.io.File;
import java.util.ArrayList;

/**
 * The video's recipe: plays the picked photos with the theme's transition and the frame over them,
 * and holds the arrange, title, theme, frame, music, add and create actions.
 */
public class PreviewActivity extends AppCompatActivity implements View.OnClickListener,
        FrameStartListener, FrameEndListener {

    /**
     * Request code that onActivityResult matches to accept the trimmed song from SongEditActivity.
     */
    static final int REQUEST_SONG = 101;
    /**
     * Preview ticks: each photo stays STILL_TICKS, then the transition takes TRANSITION_TICKS.
     */
    static final int TICK_MS = 100;
    /**
     * With TICK_MS at 100, a photo holds for 15 ticks (1.5 s) and blends into the next over 6
     * ticks (0.6 s), so each photo's cycle is 21 ticks, or 2.1 s.
     */
    static final int STILL_TICKS = 15;
    static final int TRANSITION_TICKS = 6;

    MyApplication app;
    ImageView previewImage, frameImage;
    View previewBox;
    RecyclerView arrangeList, startTitleList, endTitleList, themeList, frameList;
    View[] panels;
    SelectedAdapter selectedAdapter;
    ThemeAdapter themeAdapter;

    /**
     * The frame drawable shown over the pictures, -1 for none.
     */
    int selectedFrame = -1;
    /**
     * Path of the trimmed song returned by SongEditActivity; it stays null until one comes back
     * and is passed as it is to CreateVideoService.
     */
    String musicPath;

    Handler handler = new Handler();
    /**
     * previewIndex is the photo on screen and previewTick its place in the 21-tick cycle;
     * currentBitmap and nextBitmap cache the two photos of the current transition, and
     * refreshPreview clears them.
     */
    int previewIndex, previewTick;
    Bitmap currentBitmap, nextBitmap;
    /**
     * Posts itself again on every run, so onPause and refreshPreview must remove it to stop or
     * restart the loop.
     */
    final Runnable previewRunnable = new Runnable() {
        @Override
        public void run() {
            showPreviewTick();
            handler.postDelayed(this, TICK_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        app = MyApplication.getInstance();

        // A new preview starts with no frame
        ThemeFiles.file = ThemeFiles.frameFile(this);
        // ThemeFiles.file is shared static state, set here so that setSelectedFrame(-1) later
        // deletes this same frame file.
        ThemeFiles.delete(ThemeFiles.file);

        previewBox = findViewById(R.id.fl_preview);
        previewImage = findViewById(R.id.iv_preview);
        frameImage = findViewById(R.id.iv_frame);
        arrangeList = findViewById(R.id.rv_arrange);
        startTitleList = findViewById(R.id.rv_start_titles);
        endTitleList = findViewById(R.id.rv_end_titles);
        themeList = findViewById(R.id.rv_themes);
        frameList = findViewById(R.id.rv_frames);
        // showPanel walks this array, so a list missing from it would never be hidden.
        panels = new View[]{arrangeList, startTitleList, endTitleList, themeList, frameList};

        int[] buttons = {R.id.btn_arrange, R.id.btn_start_title, R.id.btn_end_title, R.id.btn_theme,
                R.id.btn_frame, R.id.btn_music, R.id.btn_add, R.id.btn_create};
        for (int id : buttons)
            findViewById(id).setOnClickListener(this);

        // The preview keeps the output's shape
        previewBox.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout so that real sizes exist; a box that has not been measured yet
                // keeps its layout size.
                if (previewBox.getWidth() == 0 || previewBox.getHeight() == 0)
                    return;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previewBox.getLayoutParams();
                // The height follows the output's height-to-width ratio but never exceeds the
                // space the box already has. For example, a 1080-wide box with a 720x1280 output
                // asks for 1920 and is capped at its current height. Math.max keeps a zero
                // imageWidth from dividing by zero.
                params.height = Math.min(previewBox.getHeight(), previewBox.getWidth() * MyApplication.imageHeight / Math.max(1, MyApplication.imageWidth));
                // Clearing the weight makes the layout use the fixed height instead of sharing out
                // leftover space.
                params.weight = 0;
                previewBox.setLayoutParams(params);
            }
        });

        setArrangeAdapter();
        // Dragging is allowed only left and right, matching the horizontal arrange list; the swipe
        // directions are 0, so onSwiped is never called.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // The list is reordered live during the drag; restarting the preview waits for
                // clearView, so it happens once per drop rather than at every step.
                selectedAdapter.swapItems(from.getAdapterPosition(), to.getAdapterPosition());
                MyApplication.imagesChanged = true;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // After the drop the whole list is rebound, and the preview restarts from the
                // first photo in the new order.
                selectedAdapter.notifyDataSetChanged();
                refreshPreview();
            }
        }).attachToRecyclerView(arrangeList);

        // Title cards are half the screen wide, two to a row
        startTitleList.setLayoutManager(new GridLayoutManager(this, 2));
        // Both title lists share the arrange adapter and the preview image and report back through
        // onStartSelected and onEndSelected; only the start/end string differs between them.
        startTitleList.setAdapter(new FrameImageAdapter(this, selectedAdapter, "start", previewImage, this, this));
        endTitleList.setLayoutManager(new GridLayoutManager(this, 2));
        endTitleList.setAdapter(new FrameImageAdapter(this, selectedAdapter, "end", previewImage, this, this));
        setHorizontal(themeList).setAdapter(new MovieThemeAdapter(this));
        themeAdapter = new ThemeAdapter(this);
        setHorizontal(frameList).setAdapter(themeAdapter);
        showPanel(arrangeList);

        // Starts rendering the transitions of the current theme
        Intent intent = new Intent(this, ImageCreatorService.class);
        // The service is started once per onCreate, with the theme that is selected at that
        // moment.
        intent.putExtra("selected_theme", app.getSelectedThemeName());
        startService(intent);
    }

    private RecyclerView setHorizontal(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        return list;
    }

    /**
     * With titles present the first and last photos keep their places when dragging.
     */
    private void setArrangeAdapter() {
        // The flag is fixed when the adapter is built, which is why putTitle rebuilds the adapter
        // rather than just notifying it.
        selectedAdapter = new SelectedAdapter(this, hasTitle(0, "startImage.jpg") || hasTitle(-1, "endImage.jpg"));
        setHorizontal(arrangeList).setAdapter(selectedAdapter);
    }

    private void showPanel(View panel) {
        for (View view : panels)
            view.setVisibility(view == panel ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Photos may have been edited or added meanwhile; added ones go before an end title
        ArrayList<ImageItem> images = app.getSelectedImages();
        // The search starts at size-2, so an end title that is already last is left alone.
        // Otherwise the title nearest the end is moved last; for example, [a,b,end,c] becomes
        // [a,b,c,end].
        for (int i = images.size() - 2; i >= 0; i--) {
            if (images.get(i).path != null && images.get(i).path.endsWith(File.separator + "endImage.jpg")) {
                images.add(images.remove(i));
                break;
            }
        }
        // Runs on every resume, the first one included, so the preview first starts here rather
        // than in onCreate.
        selectedAdapter.notifyDataSetChanged();
        refreshPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop while the screen is hidden; onResume restarts it from the first photo.
        handler.removeCallbacks(previewRunnable);
    }

    /**
     * Plays the preview again from the first photo, with the current selection and theme.
     */
    public void refreshPreview() {
        // Removing the pending runnable first stops a second self-posting chain from running and
        // doubling the tick rate.
        handler.removeCallbacks(previewRunnable);
        previewIndex = 0;
        previewTick = 0;
        currentBitmap = null;
        nextBitmap = null;
        handler.post(previewRunnable);
    }

    private void showPreviewTick() {
        ArrayList<ImageItem> images = app.getSelectedImages();
        if (images.isEmpty())
            return;
        // The selection may have shrunk since the last tick, so an index past the end wraps back
        // to the first photo.
        if (previewIndex >= images.size())
            previewIndex = 0;
        int next = (previewIndex + 1) % images.size();
        boolean loaded = false;
        if (currentBitmap == null) {
            // A photo that cannot be read yet is tried again on the next tick
            currentBitmap = loadPreviewBitmap(images.get(previewIndex));
            loaded = currentBitmap != null;
        }
        // A lone photo never transitions, yet previewTick still cycles; at the wrap currentBitmap
        // takes the null nextBitmap, so the photo is reloaded on the next tick.
        if (previewTick < STILL_TICKS || images.size() < 2) {
            // The bitmap is set on the first still tick, or right after a late load, rather than
            // on each of the 15 ticks.
            if ((previewTick == 0 || loaded) && currentBitmap != null)
                previewImage.setImageBitmap(currentBitmap);
        } else {
            if (nextBitmap == null)
                nextBitmap = loadPreviewBitmap(images.get(next));
            // Progress climbs from 1/6 at tick 15 to 6/6 at tick 20, so the last transition frame
            // is drawn at full progress.
            float progress = (previewTick - STILL_TICKS + 1) / (float) TRANSITION_TICKS;
            MovieTheme theme = app.selectedTheme;
            if (currentBitmap != null && nextBitmap != null && theme != null)
                previewImage.setImageBitmap(theme.frame(currentBitmap, nextBitmap, progress,
                        currentBitmap.getWidth(), currentBitmap.getHeight()));
        }
        previewTick++;
        // After tick 20 the next photo becomes current and reuses nextBitmap, so it is not decoded
        // a second time.
        if (previewTick >= STILL_TICKS + TRANSITION_TICKS) {
            previewTick = 0;
            previewIndex = next;
            currentBitmap = nextBitmap;
            nextBitmap = null;
        }
    }

    /**
     * The photo cropped to half the output size, or null when it cannot be read.
     */
    private Bitmap loadPreviewBitmap(ImageItem item) {
        // Half the output size in each direction, at least 1x1; for example, a 720x1280 output
        // gives 360x640.
        int w = Math.max(1, MyApplication.imageWidth / 2), h = Math.max(1, MyApplication.imageHeight / 2);
        Bitmap bitmap;
        if (item.path == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), item.getResId());
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode reads the image size without allocating any pixels.
            BitmapFactory.decodeFile(item.path, options);
            int sample = 1;
            // Doubles the sample size while the next halving would still cover the target. For
            // example, a 4000x3000 photo aimed at 360x640 stops at a sample of 4 (1000x750),
            // because a sample of 8 would give only 375 rows, fewer than 640.
            while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h)
                sample *= 2;
            // A fresh Options object clears inJustDecodeBounds, so the second decode returns
            // pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(item.path, options);
        }
        // Both bitmaps of a transition come from here with the same w and h.
        return bitmap == null ? null : BitmapUtils.cropToFill(bitmap, w, h);
    }

    public int getSelectedFrame() {
        return selectedFrame;
    }

    /**
     * Shows the frame over the preview; -1 takes the frame away, so the video has none either.
     * ThemeAdapter writes the chosen frame's file after this call.
     */
    public void setSelectedFrame(int frameRes) {
        // Stored even when it is -1, so getSelectedFrame reports that there is no frame.
        selectedFrame = frameRes;
        if (frameRes == -1) {
            ThemeFiles.delete(ThemeFiles.file);
            frameImage.setImageDrawable(null);
            themeAdapter.notifyDataSetChanged();
        } else {
            frameImage.setImageResource(frameRes);
        }
    }

    /**
     * True when the title file's name is at that end of the selection (-1 for the last).
     */
    private boolean hasTitle(int index, String name) {
        ArrayList<ImageItem> images = app.getSelectedImages();
        if (images.isEmpty())
            return false;
        // A negative index means the last photo; only -1 is used.
        ImageItem item = images.get(index < 0 ? images.size() - 1 : index);
        return item.path != null && item.path.endsWith(File.separator + name);
    }

    private void putTitle(String path, boolean first) {
        ArrayList<ImageItem> images = app.getSelectedImages();
        ImageItem item = new ImageItem();
        item.path = path;
        item.title = new File(path).getName();
        // An earlier title at that end is replaced
        if (first) {
            // Only file names are compared: a title with the same name replaces the old one at
            // that end, while a title with a different name is inserted and the old one stays.
            if (hasTitle(0, item.title))
                images.set(0, item);
            else
                images.add(0, item);
        } else {
            if (hasTitle(-1, item.title))
                images.set(images.size() - 1, item);
            else
                images.add(item);
        }
        MyApplication.imagesChanged = true;
        // Rebuilt so that SelectedAdapter's flag for keeping the ends in place reflects the new
        // title.
        setArrangeAdapter();
        refreshPreview();
    }

    @Override
    public void onStartSelected(String path) {
        putTitle(path, true);
    }

    @Override
    public void onEndSelected(String path) {
        putTitle(path, false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_arrange) {
            showPanel(arrangeList);
        } else if (id == R.id.btn_start_title) {
            showPanel(startTitleList);
        } else if (id == R.id.btn_end_title) {
            showPanel(endTitleList);
        } else if (id == R.id.btn_theme) {
            showPanel(themeList);
        } else if (id == R.id.btn_frame) {
            showPanel(frameList);
        } else if (id == R.id.btn_music) {
            // The trimmed song's path comes back in onActivityResult.
            startActivityForResult(new Intent(this, SongEditActivity.class), REQUEST_SONG);
        } else if (id == R.id.btn_add) {
            // limitMinimum makes the picker just finish when done, and this activity's onResume
            // then shows the added photos.
            startActivity(new Intent(this, ImageSelectionActivity.class).putExtra("limitMinimum", true));
        } else if (id == R.id.btn_create) {
            Intent intent = new Intent(this, CreateVideoService.class);
            // musicPath is null when no song has been picked.
            intent.putExtra("music_path", musicPath);
            startService(intent);
            startActivity(new Intent(this, ProgressActivity.class));
            // Finishing removes the preview from the back stack while the service renders.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the earlier song in place.
        if (requestCode == REQUEST_SONG && resultCode == RESULT_OK && data != null) {
            musicPath = data.getStringExtra("song_path");
        }
    }
}
