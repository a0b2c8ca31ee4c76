/*
 * Shows the images held in the application-wide selection list as fixed-size square thumbnails,
 * each with a remove button. Unless fillEmptySlots is set, 20 invisible placeholder cells follow
 * the images. The adapter holds no list of its own. It reads MyApplication's list afresh for every
 * count, view type and bind, and removes entries through app.removeImage before redrawing all
 * rows. View type 0 is a real image and type 1 a placeholder. When the activity's limitMinimum is
 * on, remove buttons are hidden once 3 or fewer images remain.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.media.model.ImageItem;
import app.ui.callback.SelectionListener;
import com.Video.Magic.v.FlyVideo.Activity.ImageSelectionActivity;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.signature.ObjectKey;
import java.io.File;

import java.util.ArrayList;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedImageViewHolder> {

    private RequestManager requestManager;
    private LayoutInflater inflater;
    private MyApplication app;
    /**
     * When true, no invisible placeholder slots are appended after the selected images
     */
    public boolean fillEmptySlots = false;

    ImageSelectionActivity activity;

    /**
     * Default size of 100 pixels, replaced by the constructor's size. It is used as both the width
     * and height of every cell.
     */
    int thumbnailSize = 100;


    public SelectedImageAdapter(ImageSelectionActivity activity, int size) {
        this.activity = activity;
        app = MyApplication.getInstance();
        inflater = LayoutInflater.from(activity);
        requestManager = Glide.with(activity);
        this.thumbnailSize = size;
    }

    @Override
    public void onBindViewHolder(final SelectedImageViewHolder holder, final int position) {
        // Placeholder cells stay INVISIBLE rather than GONE, so they keep their space. Returning
        // early skips the image load and the listener.
        if (getItemViewType(position) == 1) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);
        final ImageItem item = getItem(position);
        // A title chosen again keeps its file name, so the file's time keeps Glide's cache from
        // showing the one chosen before.
        requestManager
                .load(item.path)
                .signature(new ObjectKey(item.path == null ? 0L : new File(item.path).lastModified()))
                .into(holder.thumbImage);

        if (isAtMinimum()) {
            holder.removeButton.setVisibility(View.GONE);

        } else {
            holder.removeButton.setVisibility(View.VISIBLE);

        }
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pulls selectedIndex back to no later than the slot before the one removed. For
                // example, with an index of 5, removing position 2 gives min(5, max(0, 1)) = 1.
                // Removing position 0 gives 0.
                if (activity.limitMinimum)
                    app.selectedIndex = Math.min(app.selectedIndex, Math.max(0, (position - 1)));
                // Uses the position captured at bind time. The full refresh below rebinds every
                // row, so no stale position outlives a removal.
                app.removeImage(position);
                if (selectionListener != null)
                    selectionListener.onItemRemoved(v, item);

                // Checked after the removal, so the toast appears when this removal brings the
                // list down to 3 or fewer.
                if (isAtMinimum()) {
                    Toast.makeText(activity, "At least 3 images require \nif you want to remove this images than add more images.", Toast.LENGTH_LONG).show();
                }
                // A full refresh is needed because every row's remove-button visibility depends on
                // the total count, not only on the removed row.
                notifyDataSetChanged();
            }
        });
    }

    private boolean isAtMinimum() {
        // True only while limitMinimum is on and at most 3 images remain. For example, with 3
        // images every remove button is hidden.
        return (app.getSelectedImages().size() <= 3 && activity.limitMinimum);
    }

    @Override
    public SelectedImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = inflater.inflate(R.layout.grid_select_album_item, viewGroup, false);
        // Forces a square cell of thumbnailSize by thumbnailSize, whatever size the layout
        // declares.
        v.setLayoutParams(new ViewGroup.LayoutParams(thumbnailSize, thumbnailSize));
        SelectedImageViewHolder holder = new SelectedImageViewHolder(v);
        if (getItemViewType(viewType) == 1) {
            v.setVisibility(View.INVISIBLE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    private SelectionListener<Object> selectionListener;

    public void setSelectionListener(SelectionListener<Object> selectionListener) {
        this.selectionListener = selectionListener;
    }


    @Override
    public int getItemCount() {
        ArrayList<ImageItem> selectedImages = app.getSelectedImages();
        if (fillEmptySlots) {
            return selectedImages.size();
        }

        // 20 extra invisible placeholder slots
        return selectedImages.size() + 20;
    }

    /**
     * Positions past the end of the list return a new empty ImageItem instead of throwing.
     */
    public ImageItem getItem(int position) {
        ArrayList<ImageItem> selectedImages = app.getSelectedImages();
        if (selectedImages.size() > position) {
            return selectedImages.get(position);
        } else {
            return new ImageItem();
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (fillEmptySlots) {
            return 0;
        }

        // For example, with 4 images the count is 24. Positions 0 to 3 return type 0, and
        // positions 4 to 23 return type 1.
        if (position < app.getSelectedImages().size())
            return 0;
        return 1;
    }

    public class SelectedImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbImage;
        private ImageView removeButton;
        private View clickArea;
        View itemView;

        public SelectedImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbImage = itemView.findViewById(R.id.ivThumb);
            removeButton = itemView.findViewById(R.id.ivRemove);
            clickArea = itemView.findViewById(R.id.clickableView);
        }
    }
}
