/*
 * Shows the device's MP4 videos whose display name starts with "I_Video_20" as a grid with sticky
 * date headers, where a tap opens a player and a long press starts a multi-select delete. Content
 * is built by setupContent once the view exists and the fragment has been made menu-visible, in
 * either order; it runs initDates, then bindVideos, which calls loadVideos and installs the
 * adapter, then loadAds. loadVideos fills groupedVideos, a list of sections, and adapter positions
 * count one header before each section, which indexPairForPosition maps back to section and item.
 * Selection state is shared through the static AlbumHelper.selectionMode, set when the action mode
 * is created and cleared when it is destroyed.
 */
package album.images;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.AlbumHelper;
import app.gallery.RecyclerItemClickListener;
import app.gallery.gif.GifAdapter;
import app.gallery.layout.DisplayHelper;
import app.gallery.model.ImageItem;

import com.Video.Magic.v.FlyVideo.Activity.PlayVideoFromMyCreationActivity;
import com.Video.Magic.v.FlyVideo.My_Creation_Module.StickyHeader.StickyHeaderGridLayoutManager;
import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.adclass.BannerAds;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own touch listener, action-mode callback and click listener; gestures come in
 * through onInterceptTouchEvent and reach GestureListener, which calls back into onClick and
 * toggleSelection.
 */
public class VideoAlbumFragment extends Fragment implements RecyclerView.OnItemTouchListener, ActionMode.Callback, View.OnClickListener {

    View rootView;
    RecyclerView recyclerView;
    LinearLayout emptyView, adContainer;
    Button createButton;
    /**
     * One Uri per kept file, in the newest-first order; bindVideos uses only its size to choose
     * between the grid and the empty view.
     */
    ArrayList<Uri> videoUris;
    ArrayList<ImageItem> videoList = new ArrayList<>();
    /**
     * Outer index is the section and inner index the item within it; the adapter draws a header
     * row before each section.
     */
    ArrayList<ArrayList<ImageItem>> groupedVideos = new ArrayList<>();
    AlbumHelper albumHelper;
    GifAdapter albumAdapter;
    GestureDetectorCompat gestureDetector;
    ActionMode actionMode;
    SimpleDateFormat dateFormat, yearFormat, monthFormat;
    Calendar calendar;
    /**
     * All are built in initDates; the day labels use the "dd MMMM yyyy" pattern, the same one
     * loadVideos uses for item dates, so plain string equality can match them.
     */
    String todayLabel, yesterdayLabel, currentMonth,
            currentYear;
    /**
     * Holds the five days before yesterday, newest first.
     */
    ArrayList<String> recentDateLabels;
    /**
     * Used only to size the square thumbnails; the grid's column count comes from DisplayHelper
     * instead.
     */
    private int spanCount = 4;
    private StickyHeaderGridLayoutManager layoutManager;
    /**
     * Becomes true on the first visible call and is never reset, so a view created later still
     * builds its content.
     */
    boolean menuVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused, so returning to this fragment does not rebuild or
        // reload the list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_videos, container, false);
            recyclerView = rootView.findViewById(R.id.rv_videos_fragment);

            emptyView = rootView.findViewById(R.id.ln_no_data_found_videos);
            createButton = rootView.findViewById(R.id.btn_no_data_create_video);
            adContainer = rootView.findViewById(R.id.ll_ad_view);
            // Covers setMenuVisibility(true) arriving before the view existed, when setupContent
            // could not run yet.
            if (menuVisible) {
                setupContent();
            }
        }
        return rootView;
    }

    /**
     * Must run before loadVideos, which needs albumHelper and dateFormat and compares item dates
     * against these labels.
     */
    private void initDates() {
        albumHelper = new AlbumHelper(getContext());
        dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        calendar = Calendar.getInstance();
        recentDateLabels = new ArrayList<>();


        Date today = calendar.getTime();
        todayLabel = dateFormat.format(today);
        // The calendar is moved in place, so today's Date is captured first; each later step goes
        // back one more day from where the last one left it.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        yesterdayLabel = dateFormat.format(calendar.getTime());

        yearFormat = new SimpleDateFormat("yyyy");
        monthFormat = new SimpleDateFormat("MMMM");
        // Continues back from yesterday: with today as day 10 of a month, yesterday is day 9 and
        // the five labels are days 8, 7, 6, 5 and 4.
        for (int i = 0; i < 5; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            recentDateLabels.add(dateFormat.format(calendar.getTime()));
        }
        // currentYear and currentMonth are today's. Grouping in loadVideos compares against these
        // values.
        currentYear = yearFormat.format(today);
        currentMonth = monthFormat.format(today);
    }

    /**
     * Order matters: initDates sets up what bindVideos reads, and without it loadVideos would fail
     * on a null format or helper.
     */
    private void setupContent() {
        initDates();
        bindVideos();
        loadAds();
    }

    private void loadAds() {
        BannerAds bannerAds = new BannerAds();
        bannerAds.showBanner(getActivity(), adContainer, BannerAds.BannerType.BANNER_SMALL);
    }

    private void bindVideos() {
        loadVideos();
        if (videoUris != null && videoUris.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            DisplayHelper displayHelper = new DisplayHelper();
            displayHelper.readFrom(displayMetrics);
            // Columns are derived from the screen width and the row width dimension.
            int columnCount = displayHelper.columnCount(displayMetrics.widthPixels, getResources().getDimensionPixelSize(R.dimen.single_raw_width));
            layoutManager = new StickyHeaderGridLayoutManager(columnCount);
            layoutManager.setHeaderShadowSize(getResources().getDimensionPixelSize(R.dimen.header_shadow_size));
            recyclerView.setLayoutManager(layoutManager);
            // animateRemove reports the removal finished at once and returns false, so removed
            // rows vanish without an animation.
            recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator() {
                @Override
                public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
                    dispatchRemoveFinished(viewHolder);
                    return false;
                }
            });
            // Touch listeners are attached only on the first bind; a rebind after deleting just
            // notifies and replaces the adapter, so listeners are not stacked.
            if (albumAdapter == null) {
                recyclerView.addOnItemTouchListener(this);
                gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());

                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        try {

                            // While selecting, taps go through onClick and toggle selection
                            // instead of opening the player.
                            if (!AlbumHelper.selectionMode) {
                                // A header position gives ",", which split turns into an empty
                                // array because trailing empty strings are dropped, so tapping a
                                // header opens nothing.
                                String[] indices = indexPairForPosition(position).split(",");
                                if (indices != null && indices.length > 0) {
                                        Intent intent = new Intent(getActivity(), PlayVideoFromMyCreationActivity.class);
                                        // The Uri holds a bare file path, so its string is the
                                        // path itself and is passed as the video location.
                                        intent.putExtra("video_path", new File(groupedVideos.get(Integer.parseInt(indices[0])).get(Integer.parseInt(indices[1])).getUri().toString()).toString());
                                        startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
            } else {
                if (groupedVideos.size() > 0) {
                    albumAdapter.notifyDataSetChanged();
                }
            }
            // The same size is passed twice, making every cell square.
            albumAdapter = new GifAdapter(getContext(),
                    groupedVideos,
                    albumHelper.getItemSize(spanCount, getContext()),
                    albumHelper.getItemSize(spanCount, getContext()),
                    todayLabel,
                    yesterdayLabel,
                    currentYear,
                    currentMonth,
                    recentDateLabels, "video");
            recyclerView.setAdapter(albumAdapter);


        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // With no videos, the create button closes the host activity.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    // Maps an adapter position (section headers counted) to "section,item"
    private String indexPairForPosition(int position) {
        // Counts a header before each section: with sections of sizes 2 and 3, position 0 is a
        // header, 1 gives "0,0", 2 gives "0,1", 3 is a header and 4 gives "1,0"; headers and
        // out-of-range positions fall through to ",".
        int countAll = 0;
        for (int i = 0; i < groupedVideos.size(); i++) {
            countAll++;
            for (int j = 0; j < groupedVideos.get(i).size(); j++) {
                if (countAll == position) {
                    return String.valueOf(i) + "," + String.valueOf(j);
                }
                countAll++;
            }
        }
        return ",";
    }

    /**
     * True for today, yesterday and the five days before: their headers name the day, so each of
     * them keeps a group of its own even when it falls in another month or year than currentMonth.
     */
    private boolean isRecent(String date) {
        return date.equals(todayLabel) || date.equals(yesterdayLabel) || recentDateLabels.contains(date);
    }

    public void loadVideos() {
        ArrayList<File> videoFiles = new ArrayList<>();
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_display_name;
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};

        // The ordering asked of MediaStore is replaced later by the lastModified sort.
        cursor = getActivity().getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_TAKEN + " DESC");

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    column_index_data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    column_index_display_name = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    String videoPath = cursor.getString(column_index_data);
                    String displayName = cursor.getString(column_index_display_name);

                    // Keeps a row only if its path ends in ".mp4" in any case and its name starts
                    // with the prefix; a path with no dot makes substring throw, which the catch
                    // below turns into skipping that row.
                    if (videoPath.substring(videoPath.lastIndexOf("."), videoPath.length()).equalsIgnoreCase(".mp4") && displayName.startsWith("I_Video_20")) {
                        videoFiles.add(new File(videoPath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        // toArray never yields null here; sorting is only needed with two or more files.
        File[] files = videoFiles.toArray(new File[videoFiles.size()]);
        if (files != null && files.length > 1) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Newest modification time first, with equal times kept as equal.
                    if (f1.lastModified() > f2.lastModified()) {
                        return -1;
                    } else if (f1.lastModified() < f2.lastModified()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        // Either way videoUris is empty after this, ready to be refilled from the current files.
        if (videoUris == null || videoUris.size() > 0) {
            videoUris = new ArrayList<>();
        }
        if (files != null) {
            for (int i = 0, l = files.length; i < l; i++) {
                Uri fileUri = Uri.parse("" + files[i]);
                videoUris.add(fileUri);
            }
        }

        videoList = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                Uri fileUri = Uri.parse("" + file);
                ImageItem imageItem = new ImageItem();
                imageItem.setUri(fileUri);
                // The date comes from the file's modification time, formatted like todayLabel so
                // the grouping below can compare strings.
                imageItem.setDate(dateFormat.format(new Date(file.lastModified())));
                try {
                    mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
                    // The retriever gives the length as a string of milliseconds.
                    imageItem.setDuration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A file the retriever cannot open gets no length, not the previous file's.
                    imageItem.setDuration("0");
                }
                videoList.add(imageItem);
            }
        }
        try {
            // One retriever serves every file and is released once after the loop.
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset before the early return, so an empty library leaves no stale sections and
        // setMenuVisibility still sees size 0.
        groupedVideos = new ArrayList<>();
        Log.d("_M_AlbumActivity_", "size: " + videoList.size());
        if (videoList == null || videoList.size() == 0)
            return;
        // Grouping rules: items in the current year and month get one group per day. Items in
        // other months of the current year get one group per month. Items from other years get one
        // group per year. A new group starts when an item's key differs from the group's first
        // item, or when that first item is a recent day, which has a group of its own.
        ArrayList<ImageItem> tempList = new ArrayList<>();
        // Trace, newest first: today, today, yesterday, two items from one earlier month this
        // year, one from last year gives sections [today, today], [yesterday], [both earlier-month
        // items], [last year]; the earlier-month item splits because the open section starts with
        // yesterday, which is recent.
        for (int i = 0; i < videoList.size(); i++) {
            // The first item only opens the section; from then on tempList is never empty, because
            // each split is followed by an add, so get(0) is valid.
            if (i != 0) {
                if (albumHelper.getYear(videoList.get(i).getDate()).equals(currentYear) || isRecent(videoList.get(i).getDate())) {
                    if (albumHelper.getMonth(videoList.get(i).getDate()).equals(currentMonth) || isRecent(videoList.get(i).getDate())) {
                        if (!videoList.get(i).getDate().equals(
                                tempList.get(0).getDate())) {
                            groupedVideos.add(tempList);
                            tempList = new ArrayList<>();
                        }
                    } else if (isRecent(tempList.get(0).getDate()) || !albumHelper.getMonth(videoList.get(i).getDate()).equals(
                            albumHelper.getMonth(tempList.get(0).getDate()))) {
                        groupedVideos.add(tempList);
                        tempList = new ArrayList<>();
                    }
                } else if (isRecent(tempList.get(0).getDate()) || !albumHelper.getYear(videoList.get(i).getDate()).equals(
                        albumHelper.getYear(tempList.get(0).getDate()))) {
                    groupedVideos.add(tempList);
                    tempList = new ArrayList<>();
                }
            }
            tempList.add(videoList.get(i));
            // The last item closes the open section, which no later key change would flush.
            if (i == videoList.size() - 1) {
                groupedVideos.add(tempList);
            }
        }
    }


    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Every event is fed to the detector, but false is returned so the RecyclerView and the
        // item click listener still receive it.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        android.view.MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.recycler_item_delete, menu);
        // While this flag is set, the item click listener stops opening the player.
        AlbumHelper.selectionMode = true;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was left unchanged.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                showDeleteDialog();
                break;
        }
        return false;
    }

    private void showDeleteDialog() {
        // The selection is read when the dialog is built, before the user confirms.
        final List<ImageItem> selectedItems = albumAdapter.getSelectedItems();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(getResources().getString(R.string.delete_confirmation));
        alertDialog.setPositiveButton("delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = new String[]{MediaStore.Video.VideoColumns._ID};

                    Cursor cursor = null;

                    if (selectedItems != null && selectedItems.size() > 0) {

                        for (int i = 0; i < selectedItems.size(); i++) {
                            long id = 0;
                            if (!selectedItems.get(i).getUri().equals("")) {
                                File file = new File(selectedItems.get(i).getUri().toString());
                                String path = file.getAbsolutePath();
                                String[] selectionArgs = new String[]{path};
                                String whereClause = MediaStore.Video.Media.DATA + " = ?";
                                // Each selected file is looked up by its path to find its
                                // MediaStore ID, which gives the content Uri that is deleted.
                                cursor = getContext().getContentResolver().query(uri, projection, whereClause, selectionArgs, null);

                            }

                            try {
                                if (cursor.moveToFirst()) {
                                    id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID));
                                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);

                                    getContext().getContentResolver().delete(deleteUri, null, null);

                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                    // The list is reloaded from MediaStore first; finishing the action mode then
                    // runs onDestroyActionMode, which clears the selection and the static flag.
                    try {
                        bindVideos();
                        actionMode.finish();
                        Toast.makeText(getContext(), "delete successfully", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        alertDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen ends any selection, so the static flag does not stay set.
        if (actionMode != null) {
            actionMode.finish();
        }
    }


    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Undoes what onCreateActionMode set up, so taps open the player again.
        this.actionMode = null;
        albumAdapter.clearSelection();
        AlbumHelper.selectionMode = false;
    }

    @Override
    public void onClick(View view) {
        // Only row views count; outside selection mode nothing happens here, since opening the
        // player is done by the item click listener.
        if (view != null && view.getId() == R.id.ll_single_raw_album_list) {
            int idx = recyclerView.getChildAdapterPosition(view);
            if (actionMode != null) {
                toggleSelection(idx);
                // Deselecting the last item ends selection mode on its own.
                if (albumAdapter.getSelectedCount() == 0) {
                    actionMode.finish();
                }
                return;
            }
        }
    }

    private void toggleSelection(int idx) {
        try {
            // A header position splits into an empty array, so parsing throws and is caught, and
            // nothing is toggled.
            String[] indices = indexPairForPosition(idx).split(",");
            albumAdapter.toggleItem(Integer.parseInt(indices[0]), Integer.parseInt(indices[1]), idx);
            // The title shows the running count in white, for example "3 Selected".
            actionMode.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + albumAdapter.getSelectedCount() + " Selected</font>"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Builds only when the view exists and nothing is grouped yet; with an empty library this
        // reloads on every visible call.
        if (menuVisible) {
            this.menuVisible = true;
            if (rootView != null && groupedVideos.size() == 0)
                setupContent();
        }

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            // A long press during selection is ignored; otherwise it starts the action mode and
            // selects the pressed item.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null && actionMode != null) {
                return;
            } else if (null != child) {
                int idx = recyclerView.getChildAdapterPosition(child);
                // Switch to selection mode if not already in it
                String[] indices = indexPairForPosition(idx).split(",");
                // A header yields an empty array here, so a long press on it starts no selection.
                if (indices != null && indices.length > 0) {
                    actionMode = getActivity().startActionMode(VideoAlbumFragment.this);
                    toggleSelection(idx);
                }
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The view may be null off-item, which onClick checks before using it.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            onClick(view);
            return super.onSingleTapConfirmed(e);
        }
    }
}
