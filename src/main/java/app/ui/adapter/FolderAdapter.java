/*
 * Lays out the current album's images as square cells, reading the album from the shared app on
 * every call instead of keeping a list. Each cell shows the image's thumbnail and, when the
 * image's count is not zero, that count padded to two digits. Tapping a cell whose thumbnail
 * loaded passes the image to the app's selectImage, redraws that cell so its new count shows, and
 * reports the image to the listener. A cell whose thumbnail has no drawable only shows a toast.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.media.model.ImageItem;
import app.ui.listener.ItemListener;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    /**
     * Replaced by the constructor's size argument before any cell is made.
     */
    int size = 100;
    private MyApplication app = MyApplication.getInstance();

    private LayoutInflater inflater;
    private RequestManager glideManager;
    private ItemListener<Object> listener;

    public FolderAdapter(Context context, int size) {
        super();
        inflater = LayoutInflater.from(context);
        glideManager = Glide.with(context);
        this.size = size;
    }

    /**
     * The list is fetched again each time, so after the current album changes the owner must call
     * notifyDataSetChanged; otherwise positions are checked against the old count.
     */
    private ImageItem getFolderItem(int position) {
        return app.getAlbumImages(app.getCurrentAlbum()).get(position);
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.items_by_folder, parent, false);
        // Each cell is size by size pixels, the value given to the constructor.
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return new FolderViewHolder(view);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        CheckBox checkBox;
        ImageView thumbnail;
        TextView countText;
        View clickArea;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            checkBox = itemView.findViewById(R.id.cbSelect);
            thumbnail = itemView.findViewById(R.id.imageView1);
            countText = itemView.findViewById(R.id.textView1);
            clickArea = itemView.findViewById(R.id.clickableView);
        }
    }

    public void setListener(ItemListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return app.getAlbumImages(app.getCurrentAlbum()).size();
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, final int position) {
        final ImageItem item = getFolderItem(position);

        holder.countText.setSelected(true);

        TextView countText = holder.countText;
        // For example, a count of 3 shows "03", 12 shows "12", and 0 gives an empty string, which
        // hides the label.
        String count = (item.count == 0) ? "" : String.format("%02d", item.count);
        countText.setText(count);
        if (count.length() > 0)
            countText.setVisibility(View.VISIBLE);
        else
            countText.setVisibility(View.GONE);

        glideManager.load(item.path).into(holder.thumbnail);

        holder.checkBox.setChecked(item.equals(app.getCurrentAlbum()));

        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No drawable means Glide set no image, because the load failed or has not
                // finished, so the image is not selected.
                if (holder.thumbnail.getDrawable() == null) {
                    Toast.makeText(app, "Image currpted or not support.", Toast.LENGTH_SHORT).show();
                    return;
                }
                app.selectImage(item);
                // Uses the position captured at bind time to refresh just this cell's count label.
                notifyItemChanged(position);

                if (listener != null)
                    listener.onItemClick(view, item);

            }
        });
    }
}
