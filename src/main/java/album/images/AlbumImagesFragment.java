/*
 * Shows the device's JPEG images from the MediaStore as a grid split into date sections with
 * sticky headers, and lets the user select several and delete them. Setup waits until the fragment
 * has both a view and has been shown through setMenuVisibility; then initDateFormats builds the
 * today, yesterday and recent-day labels, and showImages scans, groups and binds the data.
 * scanImages fills items and groups, which the adapter receives as its sections, and
 * getPositionKey maps a flat adapter position back to a group and item index. A long press starts
 * an action mode in which taps toggle items, and the delete action removes the selected rows from
 * the MediaStore and rescans. The static AlbumHelper.selectionMode flag is true while that action
 * mode is active.
 */
package album.images;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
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
import android.view.MenuInflater;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.Video.Magic.v.FlyVideo.My_Creation_Module.StickyHeader.StickyHeaderGridLayoutManager;
import com.Video.Magic.v.FlyVideo.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.gallery.AlbumHelper;
import app.gallery.RecyclerItemClickListener;
import app.gallery.gif.GifAdapter;
import app.gallery.model.ImageItem;
import app.gallery.layout.DisplayHelper;

/**
 * Serves as its own click, action-mode and item-touch callback, so one instance holds the gesture,
 * selection and delete state together.
 */
public class AlbumImagesFragment extends Fragment implements View.OnClickListener, ActionMode.Callback, RecyclerView.OnItemTouchListener {

    View rootView;
    RecyclerView recyclerView;

    GifAdapter adapter;
    private StickyHeaderGridLayoutManager layoutManager;
    /**
     * Paths of the scanned images in display order; showImages checks only whether it is empty to
     * choose between the grid and the empty layout.
     */
    ArrayList<Uri> imageUris;
    LinearLayout emptyLayout;
    Button createButton;

    /**
     * Flat list of scanned images, newest first, each carrying its formatted "dd MMMM yyyy" date;
     * scanImages replaces it on every scan.
     */
    ArrayList<ImageItem> items = new ArrayList<>();
    /**
     * Sections handed to the adapter, one inner list per header; scanImages assigns a new list
     * each time, so an adapter keeps the list it was built with until showImages builds another
     * adapter.
     */
    ArrayList<ArrayList<ImageItem>> groups = new ArrayList<>();
    SimpleDateFormat dateFormat, yearFormat, monthFormat;
    String todayText, yesterdayText, yearText, monthText;
    /**
     * Formatted dates of the five days before yesterday, read by isRecent.
     */
    ArrayList<String> pastDates;
    Calendar calendar;
    AlbumHelper dateHelper;
    /**
     * Passed to getItemSize for the cell size; the grid's column count is computed separately in
     * showImages.
     */
    private int spanCount = 4;

    /**
     * Stays null until the first showImages call that finds images, and marks that the touch
     * listeners are already attached.
     */
    GestureDetectorCompat gestureDetector;
    ActionMode actionMode;
    /**
     * Set once the fragment has been shown through setMenuVisibility; onCreateView reads it to
     * decide whether to initialize right after inflating.
     */
    boolean pendingInit = false;

    private void initDateFormats() {
        // dateHelper is assigned first, and setMenuVisibility treats a non-null dateHelper as
        // proof that initialization already ran.
        dateHelper = new AlbumHelper(getContext());
        dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        calendar = Calendar.getInstance();
        pastDates = new ArrayList<>();
        Date today = calendar.getTime();
        todayText = dateFormat.format(today);
        calendar.add(Calendar.DATE, -1);
        yesterdayText = dateFormat.format(calendar.getTime());
        yearFormat = new SimpleDateFormat("yyyy");
        monthFormat = new SimpleDateFormat("MMMM");

        // The calendar already sits at yesterday and moves back one more day per pass, so
        // pastDates holds the days two to six days before today, newest first.
        for (int i = 0; i < 5; i++) {
            calendar.add(Calendar.DATE, -1);
            pastDates.add(dateFormat.format(calendar.getTime()));
        }
        // Year and month are today's.
        yearText = yearFormat.format(today);
        monthText = monthFormat.format(today);
    }


    // Should be called explicitly after the fragment rootView is created.
    private void initialize() {
        initDateFormats();
        showImages();
    }

    private void showImages() {
        // Must run first: it rebuilds items and groups, which the new adapter below is given.
        scanImages();

        if (imageUris != null && imageUris.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            DisplayHelper helper = new DisplayHelper();
            helper.readFrom(metrics);
            int column = helper.columnCount(metrics.widthPixels, getResources().getDimensionPixelSize(R.dimen.single_raw_width));
            layoutManager = new StickyHeaderGridLayoutManager(column);
            layoutManager.setHeaderShadowSize(getResources().getDimensionPixelSize(R.dimen.header_shadow_size));
            // This override hands each remove animation straight to the finishing call and reports
            // nothing pending, so removed cells are not animated.
            recyclerView.setItemAnimator(new DefaultItemAnimator() {
                @Override
                public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
                    dispatchRemoveFinished(viewHolder);
                    return false;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            // Both size arguments are the same getItemSize value. A new adapter is built on every
            // call, so any selection held by the previous adapter is dropped.
            adapter = new GifAdapter(getContext(), groups, dateHelper.getItemSize(spanCount, getContext()), dateHelper.getItemSize(spanCount, getContext()), todayText, yesterdayText, yearText, monthText, pastDates, "image");
            recyclerView.setAdapter(adapter);
            // This fragment also listens for touches so the gesture detector sees every event; the
            // listeners are added only on the first showImages call, so rescans do not stack them.
            if (gestureDetector == null) {
                recyclerView.addOnItemTouchListener(this);

                gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());

                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            // Outside selection mode a tap only shows the adapter position as a
                            // toast; during selection, taps are handled through the gesture
                            // listener instead.
                            if (!AlbumHelper.selectionMode) {
                                // For a header position getPositionKey returns ",", and split
                                // drops trailing empty strings, giving a zero-length array, so
                                // tapping a header shows no toast.
                                String[] positions = getPositionKey(position).split(",");
                                if (positions != null && positions.length > 0) {
                                    Toast.makeText(getContext(), "" + position, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // The empty layout's button closes the host activity; the listener is set on every call,
        // whichever layout is shown.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Counts one slot per header and one per item while walking the groups. Example: with groups
     * of sizes 2 and 3, position 0 is the first header, 1 and 2 are items "0,0" and "0,1", 3 is
     * the second header and 4 gives "1,0". Header positions and positions past the end fall
     * through to the final return.
     */
    private String getPositionKey(int position) {
        int offset = 0;
        for (int i = 0; i < groups.size(); i++) {
            offset++; // 1st position in each group is the header
            ArrayList<ImageItem> itemArrayList = (groups.get(i));
            for (int j = 0; j < itemArrayList.size(); j++) {
                if (offset == position) {
                    return String.valueOf(i) + "," + String.valueOf(j);
                }
                offset++;
            }
        }
        return "" + "," + "";
    }

    /**
     * Converts the position into group and item indices for adapter.toggleItem and shows the new
     * selected count as a white action-mode title, so actionMode must already be started. For a
     * header the empty split result makes positions[0] throw; the catch prints it and the
     * selection stays as it was.
     */
    private void toggleSelection(int position) {
        try {
            String[] positions = getPositionKey(position).split(",");
            adapter.toggleItem(Integer.parseInt(positions[0]), Integer.parseInt(positions[1]), position);
            actionMode.setTitle((Html.fromHtml("<font color=\"#FFFFFF\">" + adapter.getSelectedCount()
                    + " Selected</font>")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Feeds every event to the detector but returns false, so the RecyclerView keeps scrolling
        // and the click listener still receives the events.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The view is null when the tap hits empty space; onClick ignores null.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            onClick(view);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                // A long press while the action mode is already active does nothing, so further
                // selection happens by taps.
                if (actionMode != null) {
                    return;
                }
                int position = recyclerView.getChildAdapterPosition(view);
                String[] positions = getPositionKey(position).split(",");
                // Header positions yield an empty array here, so a long press on a header starts
                // no selection.
                if (positions.length > 0) {
                    // startActionMode calls onCreateActionMode, which sets
                    // AlbumHelper.selectionMode before the first toggle.
                    actionMode = getActivity().startActionMode(AlbumImagesFragment.this);
                    toggleSelection(position);
                }
            }
            super.onLongPress(e);
        }
    }


    /**
     * True for today, yesterday and the five days before: their headers name the day, so each of
     * them keeps a group of its own even when it falls in another month or year than monthText.
     */
    private boolean isRecent(String date) {
        return date.equals(todayText) || date.equals(yesterdayText) || pastDates.contains(date);
    }

    /**
     * Queries MediaStore paths ordered by DATE_TAKEN descending, keeps .jpg files, re-sorts them
     * by modification time, then builds imageUris, items and groups. When nothing matches, all
     * three end empty and showImages shows the empty layout.
     */
    public void scanImages() {
        ArrayList<File> imageFiles = new ArrayList<>();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String projection[] = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};

        Cursor cursor = getActivity().getContentResolver().query(collection, projection, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // moveToNext on a fresh cursor moves to the first row, and an empty result skips the loop.
        if (cursor != null && cursor.moveToNext()) {
            do {
                try {
                    int column_index_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String imagePath = cursor.getString(column_index_data);
                    // A path with no dot makes lastIndexOf return -1 and substring throw; the
                    // catch below skips that row and the scan goes on.
                    String extension = imagePath.substring(imagePath.lastIndexOf("."), imagePath.length());
                    if (extension.equalsIgnoreCase(".jpg")) {
                        imageFiles.add(new File(imagePath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        File[] files = imageFiles.toArray(new File[0]);
        if (files != null && files.length > 1) {
            // Newest modification time first; items and groups follow this order rather than the
            // query's DATE_TAKEN order.
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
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

        // An existing empty list is reused, while a null or filled one is replaced so old paths do
        // not remain.
        if (imageUris == null || imageUris.size() > 0) {
            imageUris = new ArrayList<>();
        }

        if (files != null) {
            for (File file : files) {
                // Parsing a bare path gives a Uri without a scheme; the delete dialog turns its
                // string form back into a file path.
                Uri imagePath = Uri.parse("" + file);
                imageUris.add(imagePath);
            }
        }


        items = new ArrayList<>();
        if (files != null) {
            for (File image : files) {
                Uri imagePath = Uri.parse("" + image);
                ImageItem item = new ImageItem();
                item.setUri(imagePath);
                // Grouping and headers compare this day-level string, so two files from the same
                // calendar day share one value whatever their time.
                item.setDate(dateFormat.format(new Date(image.lastModified())));
                items.add(item);


            }
        }

        groups = new ArrayList<>();
        Log.d("_M_AlbumActivity_", "size: " + items.size());

        // Groups the sorted items: in the current year and month each item whose date differs from
        // its group's first item starts a new group; otherwise a new group starts when the month,
        // or for other years the year, differs from the group's first item or that first item is
        // a recent day. The last item always closes the final group.
        if (items != null && items.size() != 0) {
            // Example: items from today, today, yesterday, and two different days of an earlier
            // month of this year come out as [today, today], [yesterday], [both earlier-month
            // items]; separate days split groups only within the current month or among the recent
            // days.
            ArrayList<ImageItem> imageArrayList = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (i != 0) {
                    if (dateHelper.getYear(items.get(i).getDate()).equals(yearText) || isRecent(items.get(i).getDate())) {
                        if (dateHelper.getMonth(items.get(i).getDate()).equals(monthText) || isRecent(items.get(i).getDate())) {
                            if (!items.get(i).getDate().equals(imageArrayList.get(0).getDate())) {
                                groups.add(imageArrayList);
                                imageArrayList = new ArrayList<>();
                            }
                        } else if (isRecent(imageArrayList.get(0).getDate()) || !dateHelper.getMonth(items.get(i).getDate()).equals(dateHelper.getMonth(imageArrayList.get(0).getDate()))) {
                            groups.add(imageArrayList);
                            imageArrayList = new ArrayList<>();
                        }
                    } else if (isRecent(imageArrayList.get(0).getDate()) || !dateHelper.getYear(items.get(i).getDate()).equals(dateHelper.getYear(imageArrayList.get(0).getDate()))) {
                        groups.add(imageArrayList);
                        imageArrayList = new ArrayList<>();
                    }
                }

                imageArrayList.add(items.get(i));
                if (i == items.size() - 1) {
                    groups.add(imageArrayList);
                }
            }
        }

    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Only the delete item is handled; returning false leaves the action mode open until the
        // dialog's delete path finishes it.
        if (item.getItemId() == R.id.menu_delete) {
            showDeleteDialog();
        }
        return false;
    }

    private void showDeleteDialog() {

        // The selection is read when the dialog is built, so the items deleted are those selected
        // when delete was tapped.
        final List<ImageItem> selectedItems = adapter.getSelectedItems();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.delete_confirmation));

        builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                try {

                    Cursor cursor = null;
                    String[] projection = new String[]{MediaStore.Images.Media._ID};
                    if (selectedItems != null && selectedItems.size() > 0) {
                        for (int i = 0; i < selectedItems.size(); i++) {
                            if (!(selectedItems.get(i).getUri()).equals("")) {
                                // Items hold only the path, so it is recovered from the Uri string
                                // and matched against the MediaStore DATA column to find the row
                                // id.
                                String filePath = new File(selectedItems.get(i).getUri().toString()).getAbsolutePath();
                                final String[] selectionArgs = new String[]{filePath};
                                final String selection = MediaStore.Images.Media.DATA + " = ?";
                                Uri filesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                cursor = getContext().getContentResolver().query(filesUri, projection, selection, selectionArgs, null);
                            }
                            try {
                                if (cursor.moveToFirst()) {
                                    long rowId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            rowId);
                                    // Deleting through the content URI with that row id removes
                                    // the MediaStore entry for the image.
                                    getContext().getContentResolver().delete(deleteUri, null, null);
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    }
                    try {
                        // Rescans and rebuilds the grid before ending the action mode; finishing
                        // runs onDestroyActionMode, which clears the new adapter's selection and
                        // resets the shared flag.
                        showImages();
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
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();

    }

    @Override
    public void onClick(View v) {

        // Only taps on a grid cell with this id count, and only while the action mode is active;
        // deselecting the last item ends the action mode.
        if (v != null && v.getId() == R.id.ll_single_raw_album_list) {
            int position = recyclerView.getChildAdapterPosition(v);
            if (actionMode != null) {
                toggleSelection(position);
                if (adapter.getSelectedCount() == 0) {
                    actionMode.finish();
                }
            }
        }
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.recycler_item_delete, menu);
        // Shared static flag read by the item click listener, so plain-tap toasts stop while
        // selecting.
        AlbumHelper.selectionMode = true;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, from any of the finish calls in this class; it resets every
        // piece of selection state so the next long press starts fresh.
        actionMode = null;
        adapter.clearSelection();
        AlbumHelper.selectionMode = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so views are looked up and
        // initialization is attempted only on the first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_images, container, false);
            recyclerView = rootView.findViewById(R.id.rv_images_fragment);
            emptyLayout = rootView.findViewById(R.id.ln_no_data_found_images);
            createButton = rootView.findViewById(R.id.btn_no_data_create_image);

            // Initialize only if pending
            if (pendingInit) {
                initialize();
            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing ends selection, which clears the adapter's selection and the shared flag through
        // onDestroyActionMode.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Showing the fragment is the trigger for loading; the dateHelper check stops a second
        // initialize when the view existed and loading already ran.
        if (menuVisible) {
            pendingInit = true;
            // Initialize now if the view already exists but was not initialized yet
            if (rootView != null && dateHelper == null) {
                initialize();
            }
        }
    }
}
