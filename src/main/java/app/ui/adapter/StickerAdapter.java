/*
 * Shows a grid of sticker drawables from the static stickerIds table, each cell a square a quarter
 * of the screen width wide. A tap reports only the cell's position to StickerListener. That index
 * has meaning only against stickerIds, so reordering the table changes which sticker every index
 * refers to.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.callback.StickerListener;
import com.Video.Magic.v.FlyVideo.R;
import com.bumptech.glide.Glide;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    Context context;
    StickerListener listener;

    /**
     * Public and static, so the table can be read without an adapter instance. Its order defines
     * what each reported position means.
     */
    public static int stickerIds[] = { R.drawable.bdy_1, R.drawable.bdy_2, R.drawable.bdy_3, R.drawable.bdy_4, R.drawable.bdy_5,
            R.drawable.bdy_6, R.drawable.bdy_7, R.drawable.bdy_8, R.drawable.bdy_9, R.drawable.bdy_10,
            R.drawable.bdy_11, R.drawable.bdy_12, R.drawable.bdy_13, R.drawable.bdy_14, R.drawable.bdy_15,
            R.drawable.bdy_16, R.drawable.bdy_17, R.drawable.bdy_18, R.drawable.bdy_19, R.drawable.bdy_20,
            R.drawable.bdy_21, R.drawable.bdy_22, R.drawable.bdy_23, R.drawable.bdy_24, R.drawable.bdy_25,
            R.drawable.bdy_26, R.drawable.cartoon_1, R.drawable.cartoon_2, R.drawable.cartoon_3, R.drawable.cartoon_4,
            R.drawable.cartoon_5, R.drawable.cartoon_, R.drawable.love_heart_1, R.drawable.love_heart_2,
            R.drawable.love_heart_3, R.drawable.love_heart_4, R.drawable.love_heart_5, R.drawable.love_heart_6,
            R.drawable.rose_1, R.drawable.rose_2, R.drawable.rose_3, R.drawable.rose_4, R.drawable.rose_5,
            R.drawable.rose_6, R.drawable.rose_7, R.drawable.rose_8, R.drawable.rose_9, R.drawable.rose_10,
            R.drawable.valentine_1, R.drawable.valentine_2, R.drawable.valentine_3, R.drawable.valentine_5,
            R.drawable.valentine_6, R.drawable.valentine_7, R.drawable.valentine_8, R.drawable.valentine_9,R.drawable.valentine_10, R.drawable.valentine_11, R.drawable.valentine_12, R.drawable.valentine_13,
            R.drawable.valentine_14, R.drawable.valentine_15, R.drawable.valentine_16, R.drawable.valentine_17,
            R.drawable.valentine_18, R.drawable.valentine_19, R.drawable.valentine_20, R.drawable.valentine_21};

    public StickerAdapter(Context context, StickerListener listener) {
        this.context = context;
        this.listener = listener;

    }


    @Override
    public int getItemCount() {
        // One cell per table entry, with no placeholders.
        return stickerIds.length;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {

            // Glide loads the drawable resource id straight into the cell.
            Glide.with(context).load(stickerIds[position]).into(holder.stickerImage);
          holder.stickerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the index rather than the resource id. stickerIds[position] gives the
                // drawable.
                listener.onStickerSelected(position);
            }
        });

        // context must be an Activity, or this cast throws. The metrics are read again on every
        // bind.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int width = displaymetrics.widthPixels;
        // For example, a 1080-pixel-wide screen gives a 270 by 270 container, so four cells fit
        // across the width.
        holder.container.getLayoutParams().width = width / 4;
        holder.container.getLayoutParams().height = width / 4;
    }


    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root gets full width here, while the inner container's square size is set during
        // bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_adpter_helper, parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(5, 5, 5, 5);
        return new StickerViewHolder(view);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageView stickerImage;
        LinearLayout container;
        public StickerViewHolder(View itemView) {
            super(itemView);

            stickerImage = itemView.findViewById(R.id.iv_sticker);
            container=itemView.findViewById(R.id.ln_adpt);

        }
    }
}
