/*
 * Lists a "No Frame" entry and then twelve frame drawables, ticking the one whose resource id
 * equals the activity's selected frame. Tapping a different frame passes it to the activity. For a
 * real frame, the adapter redraws the old and new rows, deletes ThemeFiles.file, and writes the
 * frame there as a PNG made by cropToFill at MyApplication's image width and height. If writing
 * fails, the selection goes back to no frame. selectedPosition records which row to redraw at the
 * next change.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.files.ThemeFiles;
import app.media.util.BitmapUtils;
import com.Video.Magic.v.FlyVideo.Activity.PreviewActivity;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    /**
     * The first entry, -1, stands for "No Frame" and matches the -1 checks in the click handler;
     * the array has 13 entries, which gives the row count.
     */
    private int frameResIds[] = {-1, R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4, R.drawable.frame5, R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9, R.drawable.frame10, R.drawable.frame11, R.drawable.frame12};

    private MyApplication app;
    private LayoutInflater inflater;
    /**
     * Starts at row 0, the "No Frame" row, whatever frame the activity already has.
     */
    int selectedPosition = 0;
    PreviewActivity activity;

    public ThemeAdapter(PreviewActivity context) {
        this.activity = context;
        app = MyApplication.getInstance();

        inflater = LayoutInflater.from(context);
        Glide.with(context);

    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.movie_theme_items, parent, false);

        return new ThemeViewHolder(view);
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        private View clickArea;
        private View rootView;
        private TextView nameText;
        private ImageView thumbnail;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelect);
            thumbnail = itemView.findViewById(R.id.ivThumb);
            nameText = itemView.findViewById(R.id.tvThemeName);
            clickArea = itemView.findViewById(R.id.clickableView);
            rootView = itemView;
        }
    }

    @Override
    public int getItemCount() {
        return frameResIds.length;
    }

    public int getFrameRes(int position) {
        return frameResIds[position];
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, final int position) {
        final int frameRes = getFrameRes(position);

        // FIT_XY stretches the frame to the thumbnail's bounds, ignoring its aspect ratio.
        holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);

        Glide.with(app).load(frameRes).into(holder.thumbnail);

        holder.checkBox.setChecked(frameRes == activity.getSelectedFrame());

        TextView nameText = holder.nameText;
        // Only the "No Frame" row shows a caption.
        if (position > 0)
            nameText.setVisibility(View.GONE);
        else {
            nameText.setVisibility(View.VISIBLE);
            nameText.setText("No Frame");
        }

        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the frame that is already selected does nothing.
                if (frameRes != activity.getSelectedFrame()) {
                    activity.setSelectedFrame(frameRes);

                    // Choosing "No Frame" records -1 and writes no file; setSelectedFrame redraws
                    // the rows.
                    if (frameRes != -1) {

                        // The previous row is found by its stored position, then the new row is
                        // redrawn and its position recorded.
                        notifyItemChanged(selectedPosition);
                        notifyItemChanged(position);
                        selectedPosition = position;

                        File outputFile = ThemeFiles.file;
                        // The previous frame file is deleted before the new one is written.
                        ThemeFiles.delete(outputFile);

                        // Store the chosen frame scaled to the output video size
                        try {
                            Bitmap bitmap = BitmapUtils.cropToFill(BitmapFactory.decodeResource(activity.getResources(), frameRes), MyApplication.imageWidth, MyApplication.imageHeight);

                            FileOutputStream fos = new FileOutputStream(outputFile);
                            // PNG keeps the frame's transparency, and its quality value is
                            // ignored.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();

                            // Recycling frees the pixel memory at once; the bitmap must not be
                            // used after this.
                            bitmap.recycle();
                            System.gc();
                        } catch (Exception e) {
                            // With no file the video has no frame, so the preview shows none
                            activity.setSelectedFrame(-1);
                            selectedPosition = 0;
                        }
                    } else {
                        // For "No Frame" this records row 0.
                        selectedPosition = position;
                    }
                }
            }
        });

    }

}
