/*
 * Shows a grid of either start frames or end frames, chosen by type. A tap shows the frame in
 * preview at once. It then decodes the drawable, writes it to a fixed file name in a temp folder
 * on external storage, and reports that path to the start or end listener. A type of "start"
 * selects startImageIds, and any other value selects endImageIds, both for the count and for
 * binding. Every tap on one side overwrites the same file, so its listener always receives the
 * same path with new content. Each thumbnail card is a square half the screen width wide.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.media.storage.MediaFolders;
import app.ui.callback.FrameEndListener;
import app.ui.callback.FrameStartListener;
import com.Video.Magic.v.FlyVideo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FrameImageAdapter extends RecyclerView.Adapter<FrameImageAdapter.FrameViewHolder> {

    Context context;
    String type;
    ImageView preview;
    FrameStartListener startListener;
    FrameEndListener endListener;

    /**
     * Holds 15 entries, which line up by index with endImageIds. An instance only reads the array
     * its type selects.
     */
    int startImageIds[] = {R.drawable.bday1_start, R.drawable.bday2_start, R.drawable.bday3_start
            , R.drawable.love1_start, R.drawable.love2_start, R.drawable.myhero3_start, R.drawable.love3_start,
            R.drawable.frame_title2_start, R.drawable.frame_title3_start, R.drawable.frame_title4_start, R.drawable.frame_title5_start,
            R.drawable.frame_title6_start, R.drawable.angel1_start, R.drawable.angel2_start, R.drawable.angel3_start};

    int endImageIds[] = {R.drawable.bday1_end, R.drawable.bday2_end, R.drawable.bday3_end, R.drawable.love1_end,
            R.drawable.love2_end, R.drawable.myhero3_end, R.drawable.love3_end,
            R.drawable.frame_title2_end, R.drawable.frame_title3_end, R.drawable.frame_title4_end,
            R.drawable.frame_title5_end, R.drawable.frame_title6_end, R.drawable.angel1_end, R.drawable.angel2_end, R.drawable.angel3_end};

    public FrameImageAdapter(Context context, SelectedAdapter adapter, String type, ImageView preview,
                             FrameStartListener startListener, FrameEndListener endListener) {
        this.context = context;
        this.type = type;
        this.preview = preview;
        this.startListener = startListener;
        this.endListener = endListener;

        // Computed once here. The directory itself is created on demand by saveBitmap.
        outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + MediaFolders.tempEditImageDir);

    }


    @Override
    public int getItemCount() {
        int count = 0;
        // type must be non-null, since equals is called on it.
        if (type.equals("start")) {
            count = startImageIds.length;
        } else {
            count = endImageIds.length;
        }
        return count;
    }

    /**
     * Folder for the saved frame files, built from the external storage root and
     * MediaFolders.tempEditImageDir.
     */
    File outputDir;

    /**
     * Overwrites imgName inside outputDir; false when the file was not written.
     */
    public boolean saveBitmap(String imgName, Bitmap bitmap) {
        // The result of mkdirs is not checked. If the folder cannot be made, opening the stream
        // throws, the catch absorbs it, and the method returns false.
        if (!outputDir.exists())
            outputDir.mkdirs();

        File file = new File(outputDir.getAbsolutePath(), imgName);
        FileOutputStream out = null;
        boolean saved = false;

        try {
            out = new FileOutputStream(file);
            // saved becomes true only when compress reports success. PNG is lossless, so the
            // quality of 100 has no effect on the output.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not compress threw, so the stream is closed on every path. A failure
            // to close is only printed and does not change the returned result.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return saved;
    }

    @Override
    public void onBindViewHolder(FrameViewHolder holder, final int position) {
        if (type.equals("start")) {

            // Glide loads the drawable resource directly as the thumbnail.
            Glide.with(context).asBitmap().load(startImageIds[position]).into(holder.thumbImage);

            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Glide decodes the frame again as a full bitmap on each tap. The listener is
                    // called in onResourceReady only if the file was written, so a failed save
                    // leaves it unnotified.
                    Glide.with(context)
                            .asBitmap()
                            .load(startImageIds[position])
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    if (saveBitmap("startImage.jpg", bitmap))
                                        startListener.onStartSelected(outputDir + File.separator + "startImage.jpg");
                                }
                            });

                    // The preview updates immediately from the resource, before the asynchronous
                    // save and the listener call finish.
                    preview.setImageResource(startImageIds[position]);
                }
            });
        } else {
            // Same flow as the start branch, using endImageIds and endImage.jpg with endListener.
            Glide.with(context).asBitmap().load(endImageIds[position]).into(holder.thumbImage);
            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Glide.with(context).asBitmap().load(endImageIds[position])
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    if (saveBitmap("endImage.jpg", bitmap))
                                        endListener.onEndSelected(outputDir + File.separator + "endImage.jpg");
                                }
                            });

                    preview.setImageResource(endImageIds[position]);
                }
            });
        }


        // context must be an Activity, or this cast throws. The metrics are read again on every
        // bind.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int width = displaymetrics.widthPixels;
        // For example, a 1080-pixel-wide screen gives a 540 by 540 card. The layout params are
        // changed in place.
        holder.cardView.getLayoutParams().width = width / 2;
        holder.cardView.getLayoutParams().height = width / 2;
    }


    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.start_image_adapter_helper, parent, false);
        // The root is given full width, while the card inside is sized during bind.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(5, 5, 5, 5);
        return new FrameViewHolder(view);
    }

    public class FrameViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbImage;
        CardView cardView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.iv_start_image);
            cardView = itemView.findViewById(R.id.cv_adpt);
        }
    }
}
