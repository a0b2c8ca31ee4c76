/*
 * Binds the date-grouped media items built by AlbumFragment into a sticky-header grid, with one
 * section per group. Each section has a header label taken from its first item's date and a
 * thumbnail cell per item. Selection is stored per section in a SparseBooleanArray keyed by the
 * item's index within that section. The selection methods read or rebuild that store, and bindItem
 * draws it while the static AlbumHelper.selectionMode flag is on. The mediaType string picks the
 * cell overlay: a badge for gif, an mm:ss duration for video, and nothing for image.
 */
package app.gallery.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gallery.AlbumHelper;
import app.gallery.model.ImageItem;

import com.Video.Magic.v.FlyVideo.My_Creation_Module.StickyHeader.StickyHeaderGridAdapter;
import com.Video.Magic.v.FlyVideo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class GifAdapter extends StickyHeaderGridAdapter {

    /**
     * Held by reference; the fragment swaps in a new list on each query and builds a new adapter
     * for it.
     */
    private ArrayList<ArrayList<ImageItem>> groups;
    /**
     * One array per section, sized to groups at construction and in clearSelection. Only selected
     * indexes are stored as keys, because toggleItem deletes a key on deselect.
     */
    private ArrayList<SparseBooleanArray> selections;
    private int itemWidth, itemHeight;
    /**
     * Day strings from the fragment, in the same form as item dates, compared by equality.
     */
    private String todayLabel, yesterdayLabel, currentYear;
    private String currentMonth;
    private ArrayList<String> recentDates;
    String mediaType;

    public GifAdapter(Context context, ArrayList<ArrayList<ImageItem>> groups,
                      int width, int height,
                      String todayLabel, String yesterdayLabel,
                      String currentYear, String currentMonth,
                      ArrayList<String> recentDates, String mediaType) {
        this.groups = groups;
        this.recentDates = recentDates;
        this.selections = new ArrayList<>();
        this.currentYear = currentYear;
        this.currentMonth = currentMonth;
        this.itemHeight = height;
        this.itemWidth = width;
        this.todayLabel = todayLabel;
        this.yesterdayLabel = yesterdayLabel;
        this.mediaType = mediaType;

        for (int i = 0; i < groups.size(); i++) {
            selections.add(new SparseBooleanArray());
        }
    }

    /**
     * Returns whether position is a stored key in the given section, which means that item is
     * selected.
     */
    private boolean isSelected(int section, int position) {
        boolean selected = false;

        for (int i = 0; i < selections.size(); i++) {
            for (int j = 0; j < selections.get(section).size(); j++) {
                if (selections.get(section).keyAt(j) == position) {
                    selected = true;
                }
            }
        }
        return selected;
    }

    /**
     * The date helpers parse the stored date string with the Date(String) constructor and reformat
     * one part of it; the ones wrapped in try return the input unchanged when parsing fails.
     */
    private String formatMonthDay(String value) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd");
            return sdf.format(new Date(value));
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * This helper has no catch, so a parse failure propagates out of bindHeader.
     */
    private String formatMonth(String value) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
        return sdf.format(new Date(value));
    }

    private String formatWeekday(String value) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            return sdf.format(new Date(value));
        } catch (Exception e) {
            return value;
        }
    }

    private String formatYear(String value) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            return sdf.format(new Date(value));
        } catch (Exception e) {
            return value;
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildCount(int section) {
        return groups.get(section).size();
    }

    /**
     * The label follows the same tiers as the fragment's grouping: Today, Yesterday, the weekday
     * name for the five days before, month and day within this month, the month name within this
     * year, and otherwise the year alone.
     */
    @Override
    public void bindHeader(HeaderHolder header, int section) {
        HeaderViewHolder h = (HeaderViewHolder) header;

        String date = groups.get(section).get(0).getDate();
        if (date.equals(todayLabel)) {
            h.label.setText("Today");
        } else if (date.equals(yesterdayLabel)) {
            h.label.setText("Yesterday");
        } else if (recentDates.contains(date)) {
            h.label.setText(formatWeekday(date));
        } else if (formatYear(date).equals(currentYear)) {
            if (formatMonth(date).equals(currentMonth))
                h.label.setText(formatMonthDay(date));
            else
                h.label.setText(formatMonth(date));
        } else {
            h.label.setText(formatYear(date));
        }
    }

    @Override
    public void bindItem(ItemHolder viewHolder, int section, int position) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        final GifViewHolder holder = (GifViewHolder) viewHolder;

        if (mediaType.equals("gif")) {
            holder.gifBadge.setVisibility(View.VISIBLE);
            holder.videoInfo.setVisibility(View.GONE);
        } else if (mediaType.equals("video")) {
            holder.gifBadge.setVisibility(View.GONE);
            holder.videoInfo.setVisibility(View.VISIBLE);
            // The duration is milliseconds stored as text. For 125000, minutes is 2 and seconds is
            // 125 minus 120, which is 5, shown as 02:05; values of nine or less get a leading
            // zero.
            String duration = groups.get(section).get(position).getDuration();
            long minutes = TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(duration))
                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(duration)));
            String min="", sec="";
            if (minutes<=9){
                min="0"+String.valueOf(minutes);
            } else{
                min = String.valueOf(minutes);
            }

            if (seconds<=9){
                sec="0"+String.valueOf(seconds);
            } else{
                sec = String.valueOf(seconds);
            }
            holder.durationText.setText(min + ":" + sec);

        } else if (mediaType.equals("image")) {
            holder.gifBadge.setVisibility(View.GONE);
            holder.videoInfo.setVisibility(View.GONE);
        }


        // asBitmap makes Glide decode a still image, so a GIF shows a single frame instead of
        // animating.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(holder.itemView.getContext()).asBitmap();
        requestBuilder.load(groups.get(section).get(position).getUri().toString());
        requestBuilder.into(holder.thumbnail);

        // A selected cell is dimmed to alpha 190 of 255, scaled to twice its size and shows the
        // check icon; the API check guards setImageAlpha, which needs JELLY_BEAN.
        if (AlbumHelper.selectionMode) {
            if (selections.get(section).get(position, false)) {
                if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.thumbnail.setImageAlpha(190);
                }
                holder.thumbnail.setScaleX(2.0F);
                holder.thumbnail.setScaleY(2.0F);
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.thumbnail.setImageAlpha(255);
                }
                holder.thumbnail.setScaleX(1.0F);
                holder.thumbnail.setScaleY(1.0F);
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }
            // On touch the cell reapplies its current selected look and returns false, so the
            // event still reaches the RecyclerView.
            holder.thumbnail.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    int currentapiVersion = Build.VERSION.SDK_INT;

                    if (isSelected(section, position)) {
                        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.thumbnail.setImageAlpha(190);
                        }
                        holder.thumbnail.setScaleX(2.0F);
                        holder.thumbnail.setScaleY(2.0F);
                        holder.selectIcon.setVisibility(View.VISIBLE);
                    } else {
                        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                            holder.thumbnail.setImageAlpha(255);
                        }
                        holder.thumbnail.setScaleX(1.0F);
                        holder.thumbnail.setScaleY(1.0F);
                        holder.selectIcon.setVisibility(View.INVISIBLE);
                    }
                    return false;
                }
            });
        } else {
            // Outside selection mode every cell is reset, because a recycled holder may still
            // carry the selected look.
            holder.thumbnail.setOnTouchListener(null);
            if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.thumbnail.setImageAlpha(255);
            }
            holder.thumbnail.setScaleX(1.0F);
            holder.thumbnail.setScaleY(1.0F);
            holder.selectIcon.setVisibility(View.INVISIBLE);
        }

        // The activated state mirrors the stored flag, whether or not selection mode is on.
        holder.itemView.setActivated(selections.get(section).get(position, false));

    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public ItemHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mycreation_adpt_helper, parent, false);


        // Every cell gets the fixed size passed to the constructor and one pixel of padding on
        // each side.
        v.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        v.setPadding(1,1,1,1);
        return new GifViewHolder(v);
    }

    /**
     * Walks every section and maps each stored key back to its item, in section order and then in
     * ascending key order.
     */
    public ArrayList<ImageItem> getSelectedItems() {
        ArrayList<ImageItem> selectedData = new ArrayList<>();

        for (int i = 0; i < selections.size(); i++) {
            for (int j = 0; j < selections.get(i).size(); j++) {
                selectedData.add(groups.get(i).get(selections.get(i).keyAt(j)));
            }
        }

        return selectedData;
    }

    /**
     * Replaces the arrays with fresh empty ones, one per current group, and rebinds every cell so
     * the selected look is removed.
     */
    public void clearSelection() {
        selections = new ArrayList<>();

        for (int i = 0; i < groups.size(); i++) {
            selections.add(new SparseBooleanArray());
        }

        notifyDataSetChanged();
    }

    /**
     * Counts the stored keys, which equals the number of selected items because deselecting
     * deletes the key.
     */
    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < selections.size(); i++) {
            for (int j = 0; j < selections.get(i).size(); j++) {
                count += 1;
            }
        }

        return count;
    }

    /**
     * section and position pick the flag to flip; absolutePosition is the adapter position with
     * headers counted, and only that cell is rebound.
     */
    public void toggleItem(int section, int position, int absolutePosition) {
        if (selections.get(section).get(position, false)) {
            selections.get(section).delete(position);
        } else {
            selections.get(section).put(position, true);
        }

        notifyItemChanged(absolutePosition);
    }

    public static class HeaderViewHolder extends HeaderHolder {

        TextView label;

        HeaderViewHolder(View view) {
            super(view);
            this.label = view.findViewById(R.id.label);
        }
    }

    /**
     * Holds the cell views that bindItem updates: the thumbnail, the selection icon, the gif
     * badge, and the video block with its duration text.
     */
    public static class GifViewHolder extends ItemHolder {
        View itemView;
        TextView gifBadge, durationText;
        ImageView thumbnail, selectIcon;
        LinearLayout videoInfo;

        GifViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.iv_single_raw);
            this.selectIcon = view.findViewById(R.id.iv_select);
            this.gifBadge = view.findViewById(R.id.tv_gif_view);
            this.videoInfo = view.findViewById(R.id.ln_vid_view);
            this.durationText = view.findViewById(R.id.tv_video_duration);
            this.itemView = view;
        }
    }

}
