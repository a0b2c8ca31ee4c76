/*
 * Shows the images the user has picked, read live from the app's selected list, as thumbnails with
 * remove and edit buttons. swapItems reorders that shared list and reports a move, and can keep
 * the first and last images in place. Removing an image adjusts the app's selected index, sets the
 * static images-changed flag, removes it from the app, and redraws every row. Editing opens
 * EditImage_Activity with the row's position and the image's file path or resource id. Remove
 * buttons are hidden while two or fewer images remain.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.model.ImageItem;
import app.ui.listener.ItemListener;
import com.Video.Magic.v.FlyVideo.Activity.EditImage_Activity;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.SelectedViewHolder> {

    private MyApplication app = MyApplication.getInstance();
    private LayoutInflater inflater;
    private ItemListener<Object> listener;
    Context context;
    /**
     * When true, any swap that touches the first or last image is ignored.
     */
    boolean keepEnds;

    /**
     * The list most recently fetched by getSelectedItem.
     */
    ArrayList<ImageItem> selectedItems;

    public SelectedAdapter(Context context, boolean keepEnds) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.keepEnds = keepEnds;
    }

    @Override
    public SelectedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.grid_selected_item, parent, false);
        SelectedViewHolder viewHolder = new SelectedViewHolder(view);
        if (getItemViewType(viewType) == 1) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return viewHolder;
    }

    public class SelectedViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        private TextView numberText;
        private ImageView thumbnail;
        private ImageView removeButton;
        ImageView editButton;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            numberText = itemView.findViewById(R.id.textNumber_);
            numberText.setVisibility(View.INVISIBLE);
            thumbnail = itemView.findViewById(R.id.ivThumb_);
            removeButton = itemView.findViewById(R.id.ivRemove_);
            editButton = itemView.findViewById(R.id.iv_edit_);
        }
    }

    /**
     * Synchronized on the adapter, which only keeps calls to swapItems from overlapping one
     * another.
     */
    public synchronized void swapItems(int i, int j) {
        if (keepEnds) {
            // The first and last items keep their places
            if (i != 0 && i != app.getSelectedImages().size() - 1 &&
                    j != 0 && j != app.getSelectedImages().size() - 1) {
                // For example, with 5 images, swapItems(1, 3) goes ahead, while swapItems(0, 2) or
                // swapItems(3, 4) does nothing.
                ArrayList<ImageItem> items = app.getSelectedImages();
                Collections.swap(items, i, j);
                // The change is reported as a move from i to j, which matches a swap when i and j
                // are neighbours.
                notifyItemMoved(i, j);
            }
        } else {
            ArrayList<ImageItem> items = app.getSelectedImages();
            Collections.swap(items, i, j);
            notifyItemMoved(i, j);
        }
    }

    @Override
    public int getItemCount() {
        return app.getSelectedImages().size();
    }


    /**
     * A position past the end returns a blank ImageItem instead of throwing; with 3 images,
     * position 3 gives a blank item.
     */
    public ImageItem getSelectedItem(int position) {
        selectedItems = app.getSelectedImages();
        if (selectedItems.size() <= position)
            return new ImageItem();

        return selectedItems.get(position);

    }


    @Override
    public void onBindViewHolder(final SelectedViewHolder holder, final int position) {
        // Bound rows are always made visible, whatever onCreateViewHolder set.
        holder.rootView.setVisibility(View.VISIBLE);

        final ImageItem item = getSelectedItem(position);

        RequestBuilder<Drawable> requestBuilder;

        // An item with no file path is a built-in resource and is loaded by its resource id.
        if (item.path == null)
            requestBuilder = Glide.with(context).load(item.getResId());
        else {
            // A title chosen again keeps its file name, so the file's time keeps Glide's cache from
            // showing the one chosen before.
            requestBuilder = Glide.with(context).load(item.path)
                    .signature(new ObjectKey(new File(item.path).lastModified()));
        }

        requestBuilder.into(holder.thumbnail);


        // At least two images are kept: with 3 images each row can be removed, and at 2 the
        // buttons are hidden.
        if (getItemCount() <= 2)
            holder.removeButton.setVisibility(View.GONE);
        else
            holder.removeButton.setVisibility(View.VISIBLE);

        holder.numberText.setText(String.valueOf(position + 1));
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Keeps the selected index no later than the row just before the removed one; for
                // example, index 4 with row 2 removed becomes min(4, 1) = 1, and removing row 0
                // makes it 0.
                app.selectedIndex = Math.min(app.selectedIndex, Math.max(0, position - 1));

                MyApplication.imagesChanged = true;
                app.removeSelectedImage(position);
                if (listener != null)
                    listener.onItemClick(view, item);
                // Every row is redrawn because the rows after the removed one change their numbers
                // and the positions their click handlers captured.
                notifyDataSetChanged();
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, EditImage_Activity.class);
                // The position captured at bind time, which indexes the app's selected list.
                intent.putExtra("position", position);
                // The "path" extra is an int resource id or a String path, so the receiving
                // activity must accept either type.
                if (item.path == null)
                    intent.putExtra("path", item.getResId());
                else
                    intent.putExtra("path", item.path);

                // The context must be an Activity, or the cast below throws; a zero transition
                // skips the animation.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(0, 0);
            }
        });
    }

}
