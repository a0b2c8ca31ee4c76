/*
 * Shows the device's GIF files in a sticky-header grid grouped by date, and lets the user select
 * and delete them. queryGifs reads image paths from MediaStore, keeps the .gif ones, sorts them
 * newest first and builds groups. setupGrid then either shows the empty view or wraps groups in a
 * new GifAdapter. Loading starts once the view exists and the page has been shown, from whichever
 * of onCreateView and setMenuVisibility comes second. A long press opens an action mode, taps
 * toggle items through getPositionKey, and the delete action removes the selected rows from
 * MediaStore and rebuilds the grid.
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

import app.gallery.AlbumHelper;
import app.gallery.RecyclerItemClickListener;
import app.gallery.gif.GifAdapter;
import app.gallery.layout.DisplayHelper;
import app.gallery.model.ImageItem;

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

public class AlbumFragment extends Fragment implements RecyclerView.OnItemTouchListener, ActionMode.Callback, View.OnClickListener {

    private StickyHeaderGridLayoutManager layoutManager;
    RecyclerView recyclerView;
    LinearLayout emptyView;
    Button createButton;
    ActionMode actionMode;
    SimpleDateFormat dateFormat, yearFormat, monthFormat;
    String todayDate, yesterdayDate, currentYear;
    String currentMonth;
    GifAdapter adapter;
    /**
     * Flat list of every GIF from the latest query, newest first; groups is cut from it.
     */
    ArrayList<ImageItem> items = new ArrayList<>();

    /**
     * Sections handed to the adapter; queryGifs replaces this list on each run rather than
     * clearing it.
     */
    ArrayList<ArrayList<ImageItem>> groups = new ArrayList<>();
    /**
     * Fixed at 4 and used only for the item size; the column count comes from the display width
     * instead.
     */
    private int spanCount = 4;
    AlbumHelper albumHelper;
    View rootView;
    /**
     * Filled by initDates with the five days before yesterday, in the same string form as item
     * dates.
     */
    ArrayList<String> recentDates;
    Calendar calendar;
    /**
     * Set once the page is first shown and never reset here; onCreateView loads the grid only when
     * it is true.
     */
    boolean menuShown = false;
    /**
     * Only its emptiness is read, to choose between the grid and the empty view.
     */
    ArrayList<Uri> imageUris;

    /**
     * Builds the day strings that group and label items, all in dd MMMM yyyy form, so they compare
     * as plain strings with ImageItem dates. The calendar moves back one day per step: yesterday
     * is today minus one, and recentDates holds today minus two through today minus six, in that
     * order.
     */
    private void initDates() {
        albumHelper = new AlbumHelper(getContext());
        dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        calendar = Calendar.getInstance();
        recentDates = new ArrayList<>();
        Date today = calendar.getTime();
        todayDate = dateFormat.format(today);
        calendar.add(Calendar.DATE, -1);
        yesterdayDate = dateFormat.format(calendar.getTime());
        yearFormat = new SimpleDateFormat("yyyy");
        monthFormat = new SimpleDateFormat("MMMM");
        for (int i = 0; i < 5; i++) {
            calendar.add(Calendar.DATE, -1);
            recentDates.add(dateFormat.format(calendar.getTime()));
        }
        // The year and month are today's.
        currentYear = yearFormat.format(today);
        currentMonth = monthFormat.format(today);
    }

    private void confirmDelete() {
        final List<ImageItem> selected = adapter.getSelectedItems();
        AlertDialog.Builder b = new AlertDialog.Builder(getContext());
        b.setMessage(getResources().getString(R.string.delete_confirmation));
        b.setPositiveButton("delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};

                    if (selected != null && selected.size() > 0) {
                        Cursor c = null;
                        for (int i = 0; i < selected.size(); i++) {
                            if (!selected.get(i).getUri().equals("")) {
                                String selection = MediaStore.Images.ImageColumns.DATA + " = ?";
                                // The item URI was made by Uri.parse on a File in queryGifs, so
                                // its string form is the file path to match against the DATA
                                // column.
                                String[] selectionArgs = new String[]{new File(selected.get(i).getUri().toString()).getAbsolutePath()};
                                c = getContext().getContentResolver().query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                                        selectionArgs, null);
                            }

                            try {
                                // Only the first row that matches a path is deleted.
                                if (c.moveToFirst()) {
                                    long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                                    Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                                    getContext().getContentResolver().delete(deleteUri, null, null);
                                }
                            } finally {
                                c.close();
                            }
                        }

                        try {
                            // The grid is rebuilt first, so the clearSelection that finishing
                            // triggers in onDestroyActionMode runs on the new adapter.
                            setupGrid();
                            actionMode.finish();
                            Toast.makeText(getContext(), "delete successfully", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            setupGrid();
                            actionMode.finish();
                            Toast.makeText(getContext(), "delete successfully", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        b.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        b.show();
    }

    // Maps an adapter position (headers included) to "section,item"; "," when not an item.
    private String getPositionKey(int position) {
        // curPos counts one header slot per section before that section's items. With groups of
        // sizes 2 and 3, position 0 is the first header, 1 gives "0,0", 2 gives "0,1", 3 is the
        // second header and 4 gives "1,0".
        int curPos = 0;

        for (int i = 0; i < groups.size(); i++) {
            curPos += 1;

            for (int j = 0; j < groups.get(i).size(); j++) {
                if (curPos == position) {
                    return String.valueOf(i) + "," + String.valueOf(j);
                }
                curPos += 1;
            }
        }

        // Header positions and positions past the end fall through to ",", which String.split
        // turns into an empty array; callers test the length or catch the indexing error.
        return "" + "," + "";
    }

    /**
     * Recomputes the day strings first, so a reload on a later day groups and labels against the
     * new today, then re-queries and rebuilds.
     */
    private void reload() {
        initDates();
        setupGrid();
    }

    /**
     * Re-queries, then either shows the empty view or builds a fresh layout manager and adapter
     * from the new groups. It runs on first show and again after each delete.
     */
    private void setupGrid() {
        queryGifs();

        if (imageUris == null || imageUris.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            DisplayHelper helper = new DisplayHelper();
            helper.readFrom(displayMetrics);
            // The column count is the screen width divided by the row dimension, never less than
            // one; the cell size is taken separately from AlbumHelper using spanCount.
            int columnCount = helper.columnCount(displayMetrics.widthPixels, getResources().getDimensionPixelSize(R.dimen.single_raw_width));

            layoutManager = new StickyHeaderGridLayoutManager(columnCount);
            layoutManager.setHeaderShadowSize(getResources().getDimensionPixelSize(R.dimen.header_shadow_size));
            // Each removal is reported finished at once and false is returned, so no removal
            // animation is queued.
            recyclerView.setItemAnimator(new DefaultItemAnimator() {
                @Override
                public boolean animateRemove(RecyclerView.ViewHolder viewHolder) {
                    dispatchRemoveFinished(viewHolder);
                    return false;
                }
            });

            recyclerView.setLayoutManager(layoutManager);
            adapter = new GifAdapter(getContext(), groups,
                    albumHelper.getItemSize(spanCount, getContext()),
                    albumHelper.getItemSize(spanCount, getContext()), todayDate, yesterdayDate, currentYear,
                    currentMonth, recentDates, "gif");
            recyclerView.setAdapter(adapter);
            // The touch and click listeners are added only on the first build of the grid, so a
            // rebuild after a delete does not stack them.
            if (gestureDetector == null) {
                // This fragment sees every touch first through onInterceptTouchEvent, which feeds
                // the gesture detector for long presses and confirmed single taps.
                recyclerView.addOnItemTouchListener(this);

                gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());
                // Outside selection mode a tap on an item shows its adapter position in a toast;
                // the length test passes for items and fails for headers, whose key splits to an
                // empty array.
                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            if (!AlbumHelper.selectionMode) {
                                String[] positions = getPositionKey(position).split(",");
                                if (positions != null && positions.length > 0) {
                                    Toast.makeText(getContext(), "" + position, Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }));
            }
        }
        // The empty view's button closes the host activity; it is set on every rebuild, including
        // when the grid is shown.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Turns an adapter position into a section and item index, flips that item's selection, and
     * writes the new count into the action mode title. A header position gives an empty key array,
     * so indexing throws and the catch leaves the selection as it was. actionMode must already be
     * set.
     */
    private void toggleSelection(int position) {
        try {
            String[] positions = getPositionKey(position).split(",");
            adapter.toggleItem(Integer.parseInt(positions[0]), Integer.parseInt(positions[1]), position);
            int count = adapter.getSelectedCount();
            actionMode.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + count + " Selected</font>"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        // The event is only observed: returning false leaves it to the RecyclerView and the other
        // touch listeners.
        gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    /**
     * True for today, yesterday and the five days before: their headers name the day, so each of
     * them keeps a group of its own even when it falls in another month or year than currentMonth.
     */
    private boolean isRecent(String date) {
        return date.equals(todayDate) || date.equals(yesterdayDate) || recentDates.contains(date);
    }

    /**
     * Rebuilds items, imageUris and groups from MediaStore. Every image row is read, and a row is
     * kept only when its DATA path ends in .gif, in any case. A path with no dot makes substring
     * throw, and the catch skips that row. The kept files are re-sorted by file modification time,
     * and that time, not DATE_TAKEN, becomes each item's date.
     */
    public void queryGifs() {
        ArrayList<File> gifFiles = new ArrayList<>();
        final String[] projection = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.DISPLAY_NAME };

        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor =  getActivity().getContentResolver().query(collection,
                projection,
                null,null,
                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        if (cursor != null && cursor.moveToNext()) {

            do {
                try {
                    int column_index_data = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    String filePath = cursor.getString(column_index_data);
                    String extension = filePath.substring(filePath.lastIndexOf("."), filePath.length());

                    if(extension.equalsIgnoreCase(".gif")){
                        File file = new File(filePath);
                        gifFiles.add(file);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        File[] files = gifFiles.toArray(new File[0]);

        // Arrays.sort on objects is stable, so files with equal times keep their DATE_TAKEN order.
        if (files != null && files.length > 1){
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    if (file1.lastModified() > file2.lastModified())
                        return -1;
                    else if (file1.lastModified() < file2.lastModified())
                        return 1;
                    else
                        return 0;
                }
            });
        }
        // After this line imageUris is always a new list or one that is already empty, so the loop
        // below fills it from scratch.
        if (imageUris == null || imageUris.size() > 0) imageUris = new ArrayList<>();

        if (files != null) {
            for (File file : files) {
                Uri uri = Uri.parse("" + file);
                imageUris.add(uri);
            }
        }


        items = new ArrayList<>();
        if (files != null) {
            for (File fi : files){
                Uri uri = Uri.parse("" + fi);
                ImageItem imageItem = new ImageItem();
                imageItem.setUri(uri);
                // The date uses dateFormat, the same form as todayDate and recentDates, so
                // grouping and headers can compare the strings exactly.
                imageItem.setDate(dateFormat.format(new Date(fi.lastModified())));
                items.add(imageItem);
            }
        }
        groups = new ArrayList<>();
        Log.d("_M_AlbumActivity_", "size: " + items.size());
        // Items from this month get one group per day, earlier months of this year one group per
        // month, and other years one group per year. Each item is compared only with the first
        // item of the open group, so the sort must keep equal keys adjacent; a recent day's group
        // takes no other day. For example, two items from one day this month followed by one from
        // an earlier day give two groups.
        if (items != null && items.size() != 0) {
            // data is the open group; from the first item on it is never empty, because every item
            // is added at the end of the loop body.
            ArrayList<ImageItem> data = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (i != 0) {
                    // This year or a recent day; within that, this month or a recent day compares
                    // whole day strings with the open group's first item.
                    if (albumHelper.getYear(items.get(i).getDate()).equals(currentYear) || isRecent(items.get(i).getDate())) {
                        if (albumHelper.getMonth(items.get(i).getDate()).equals(currentMonth) || isRecent(items.get(i).getDate())) {
                            if (!items.get(i).getDate().equals(data.get(0).getDate())) {
                                groups.add(data);
                                data = new ArrayList<>();
                            }
                        } else {
                            // Same year but an earlier month: the group is closed when it began on
                            // a recent day or when the month changes.
                            if (isRecent(data.get(0).getDate()) || !albumHelper.getMonth(items.get(i).getDate()).equals(albumHelper.getMonth(data.get(0)
                                    .getDate()))) {
                                groups.add(data);
                                data = new ArrayList<>();
                            }
                        }
                    } else {
                        // Another year: the group is closed when it began on a recent day or when
                        // the year changes.
                        if (isRecent(data.get(0).getDate()) || !albumHelper.getYear(items.get(i).getDate()).equals(albumHelper.getYear(data.get(0).getDate())
                        )) {
                            groups.add(data);
                            data = new ArrayList<>();
                        }
                    }
                }
                data.add(items.get(i));

                // The last item closes the final open group, so a single item still yields one
                // group.
                if (i == items.size() - 1) {
                    groups.add(data);
                }
            }
        }

    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Only the delete item acts; returning false reports the click as not consumed.
        if (menuItem.getItemId() == R.id.menu_delete) {
            confirmDelete();
        }

        return false;
    }

    /**
     * Reached from onSingleTapConfirmed with the view under the finger, which may be null. In
     * selection mode a tap on an item row flips it, and clearing the last selection closes the
     * action mode.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            if (view.getId() == R.id.ll_single_raw_album_list) {
                int position = recyclerView.getChildAdapterPosition(view);

                if (actionMode != null) {
                    toggleSelection(position);
                    if (adapter.getSelectedCount() == 0) {
                        actionMode.finish();
                    }
                }
            }

        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.recycler_item_delete, menu);
        // Sets the static flag that GifAdapter reads while binding and the item click listener
        // reads to suppress its toast.
        AlbumHelper.selectionMode = true;

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused whenever the fragment's view is recreated; the
        // first load waits until setMenuVisibility has marked the page as shown.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.framgent_gif, container, false);
            recyclerView = rootView.findViewById(R.id.rv_gif_fragment);
            emptyView = rootView.findViewById(R.id.ln_no_data_found_GIF);
            createButton = rootView.findViewById(R.id.btn_no_data_create_gif);
            if (menuShown) reload();
        }
        return rootView;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Runs whenever the action mode ends, whether by delete, by the last deselection, by
        // onPause or by the user. Dropping the reference lets a later long press start a new mode,
        // and the selection and static flag are cleared.
        this.actionMode = null;
        adapter.clearSelection();
        AlbumHelper.selectionMode = false;

    }

    @Override
    public void onPause() {
        super.onPause();
        // A paused page ends selection here, so the action mode and the static flag are not left
        // on.
        if (actionMode != null) {
            actionMode.finish();
        }
    }


    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // The menu is not changed after creation, hence false.
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // Called as this page becomes the shown one or stops being it. The first showing with a
        // view loads the grid. When no GIFs are found, groups stays empty, so every later showing
        // queries again.
        super.setMenuVisibility(menuVisible);

        if (menuVisible) {
            menuShown = true;
            if (rootView != null && groups.size() == 0) {
                reload();
            }
        }
    }

    /**
     * Also records whether the listeners were installed: setupGrid adds them only while this is
     * null.
     */
    GestureDetectorCompat gestureDetector;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent motionEvent) {
            View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

            if (view != null) {
                if (actionMode != null) {
                    return;
                }
                int position = recyclerView.getChildAdapterPosition(view);
                int len = getPositionKey(position).split(",").length;
                if (len > 0) {
                    actionMode = getActivity().startActionMode(AlbumFragment.this);
                    toggleSelection(position);
                }
            }
            super.onLongPress(motionEvent);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // The confirmed tap goes to onClick, which acts only on item rows.
            View view = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

            onClick(view);

            return super.onSingleTapConfirmed(motionEvent);
        }
    }

}
