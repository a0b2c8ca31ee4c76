/*
 * Shows one row per album from the shared application's album map, with the album's first image as
 * thumbnail and title and its image count in brackets. The constructor sorts the album names
 * case-insensitively and makes the first one the current album in the shared app state. The
 * current album's row is painted in the accent color and the others in the secondary text color.
 * Tapping a row makes that album current, reports the album's first image (or a blank item) to the
 * listener, and redraws every row so the highlight moves.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.model.ImageItem;
import app.ui.listener.ItemListener;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private MyApplication app = MyApplication.getInstance();
    /**
     * A copy of the map's keys taken when the adapter is built, so albums added later do not
     * appear until a new adapter is made.
     */
    private ArrayList<String> albumNames = new ArrayList<>(app.getAlbumMap().keySet());
    RequestManager glideManager;
    /**
     * Both colors are read from resources once, in the constructor.
     */
    int textColorSecondary = 0, accentColor = 0;

    private LayoutInflater inflater;
    private ItemListener<Object> listener;

    public AlbumAdapter(Context context) {
        super();
        glideManager = Glide.with(context);
        Collections.sort(albumNames, new NameComparator());
        // With no albums, get(0) throws; the exception is printed, the adapter still builds with
        // an empty list, and the current album is left as it was.
        try {
            app.setCurrentAlbum(albumNames.get(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        inflater = LayoutInflater.from(context);
        textColorSecondary = context.getResources().getColor(R.color.text_color_secondary);
        accentColor = context.getResources().getColor(R.color.colorPrimary);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.items, parent, false);
        return new AlbumViewHolder(view);
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        LinearLayout background;
        ImageView thumbnail;
        private LinearLayout clickArea;
        TextView titleText, countText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            thumbnail = itemView.findViewById(R.id.imageView1);
            titleText = itemView.findViewById(R.id.textView1);
            countText = itemView.findViewById(R.id.tv_image_count);
            clickArea = itemView.findViewById(R.id.clickableView);
            background = itemView.findViewById(R.id.ll_background);
        }
    }

    /**
     * Ignoring case keeps "apple" before "Banana"; plain compareTo would put every capitalised
     * name first.
     */
    class NameComparator implements Comparator<String> {
        @Override
        public int compare(String a, String b) {
            return a.compareToIgnoreCase(b);
        }
    }

    public void setListener(ItemListener<Object> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return albumNames.size();
    }


    public String getAlbumName(int position) {
        return albumNames.get(position);
    }


    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position) {
        final String albumName = getAlbumName(position);
        ArrayList<ImageItem> images = app.getAlbumImages(albumName);
        // An empty album binds a new ImageItem, so its title and path are that class's defaults,
        // and the count reads "(0)".
        final ImageItem item;
        if (!images.isEmpty())
            item = images.get(0);
        else
            item = new ImageItem();

        holder.countText.setText("(" + images.size() + ")");
        // A TextView must be selected before marquee ellipsizing will scroll a long title.
        holder.titleText.setSelected(true);
        holder.titleText.setText(item.title);
        glideManager.load(item.path).into(holder.thumbnail);

        if (albumName.equals(app.getCurrentAlbum())) {
            holder.titleText.setTextColor(accentColor);
            holder.background.setBackgroundColor(accentColor);
            holder.countText.setTextColor(accentColor);
        } else {
            holder.titleText.setTextColor(textColorSecondary);
            holder.background.setBackgroundColor(Color.TRANSPARENT);
            holder.countText.setTextColor(textColorSecondary);
        }

        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.setCurrentAlbum(albumName);
                if (listener != null)
                    listener.onItemClick(view, item);
                // Every row is redrawn because the position of the row that was highlighted before
                // is not stored.
                notifyDataSetChanged();
            }
        });
    }
}
