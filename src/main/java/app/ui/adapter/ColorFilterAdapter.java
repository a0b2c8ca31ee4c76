/*
 * Shows 13 tinted previews of one image, each with a label, and tapping a preview applies the same
 * tint to a separate target ImageView. Each row loads imagePath through Glide into its thumbnail.
 * The row's position then picks a colour resource, which is applied with PorterDuff OVERLAY, and a
 * name. The click listener repeats the same position-to-colour mapping, but applies it to the
 * shared imageView. The two switch statements must stay in step, or a thumbnail would show a
 * different tint from the one its tap applies. Adding a filter means adding a case to both
 * switches and raising getItemCount.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.Video.Magic.v.FlyVideo.R;
import com.bumptech.glide.Glide;

public class ColorFilterAdapter extends RecyclerView.Adapter<ColorFilterAdapter.ColorViewHolder> {

    /**
     * Used both for Glide requests and for resolving colour resources.
     */
    Context context;
    /**
     * Target view that receives the chosen tint. Every row's tap writes to this same view.
     */
    ImageView imageView;
    /**
     * Path of the single image loaded into every thumbnail.
     */
    String imagePath;

    public ColorFilterAdapter(Context context, String imagePath, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
        this.imagePath = imagePath;
    }

    @Override
    public int getItemCount() {
        // Fixed at 13 to match cases 0 through 12 in both switches. A position above 12 falls
        // through both switches, so its recycled holder would keep its last tint and label, and
        // tapping it would change nothing.
        return 13;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {

        // The tint is set on the ImageView rather than on the bitmap. It therefore still applies
        // when Glide delivers the image after the switch below has run.
        Glide.with(context)
                .asBitmap()
                .load(imagePath)
                .into(holder.colorImage);


        // Position maps to a colour resource and a label. Case 2 resolves its colour through
        // ContextCompat, and the other cases use Resources.getColor; both yield a colour int for
        // setColorFilter.
        switch (position) {
            case 0:
                holder.colorImage.setColorFilter(context.getResources().getColor(R.color.transparent), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("NONE");
                break;

            case 1:
                holder.colorImage.setColorFilter(context.getResources().getColor(R.color.blue), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("NAVY");
                break;

            case 2:
                holder.colorImage.setColorFilter(ContextCompat.getColor(context, R.color.Gray), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("SUN-LIGHT");
                break;

            case 3:
                holder.colorImage.setColorFilter(context.getResources().getColor(R.color.green), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("LOMO-GREEN");
                break;

            case 4:
                holder.colorImage.setColorFilter(context.getResources().getColor(R.color.orange), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("SUNNY");
                break;

            case 5:
                holder.colorImage.setColorFilter(context.getResources().getColor(R.color.pink), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("BABY-PINK");
                break;

            case 6:
                holder.colorImage.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("WARM");
                break;

            case 7:
                holder.colorImage.setColorFilter(context.getResources().getColor(R.color.col_1), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("WINTER BLUE");
                break;

            case 8:
                holder.colorImage.setColorFilter(context.getResources().getColor(R.color.col_2), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("IVORY");
                break;

            case 9:
                holder.colorImage.setColorFilter(context.getResources().getColor(R.color.col_3), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("STAY GOLD");
                break;

            case 10:
                holder.colorImage.setColorFilter(context.getResources().getColor(R.color.col_4), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("ROSE GOLD");
                break;

            case 11:
                holder.colorImage.setColorFilter(context.getResources().getColor(R.color.col_5), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("PRETTY WARM");
                break;

            case 12:
                holder.colorImage.setColorFilter(context.getResources().getColor(R.color.montagens_green_pressed), PorterDuff.Mode.OVERLAY);
                holder.colorName.setText("IVORY WARM");
                break;

        }

        // A new listener replaces the old one on each bind, so a recycled holder always acts on
        // its current position. The captured position stays valid because the list is fixed and
        // never reordered.
        holder.colorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirrors the bind-time switch. Each setColorFilter call replaces the filter the
                // target already had, so repeated taps never stack tints.
                switch (position) {
                    case 0:
                        imageView.setColorFilter(context.getResources().getColor(R.color.transparent), PorterDuff.Mode.OVERLAY);
                        break;

                    case 1:
                        imageView.setColorFilter(context.getResources().getColor(R.color.blue), PorterDuff.Mode.OVERLAY);
                        break;

                    case 2:
                        imageView.setColorFilter(context.getResources().getColor(R.color.Gray), PorterDuff.Mode.OVERLAY);
                        break;

                    case 3:
                        imageView.setColorFilter(context.getResources().getColor(R.color.green), PorterDuff.Mode.OVERLAY);
                        break;

                    case 4:
                        imageView.setColorFilter(context.getResources().getColor(R.color.orange), PorterDuff.Mode.OVERLAY);
                        break;

                    case 5:
                        imageView.setColorFilter(context.getResources().getColor(R.color.pink), PorterDuff.Mode.OVERLAY);
                        break;

                    case 6:
                        imageView.setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.OVERLAY);
                        break;

                    case 7:
                        imageView.setColorFilter(context.getResources().getColor(R.color.col_1), PorterDuff.Mode.OVERLAY);
                        break;

                    case 8:
                        imageView.setColorFilter(context.getResources().getColor(R.color.col_2), PorterDuff.Mode.OVERLAY);
                        break;

                    case 9:
                        imageView.setColorFilter(context.getResources().getColor(R.color.col_3), PorterDuff.Mode.OVERLAY);
                        break;

                    case 10:
                        imageView.setColorFilter(context.getResources().getColor(R.color.col_4), PorterDuff.Mode.OVERLAY);
                        break;

                    case 11:
                        imageView.setColorFilter(context.getResources().getColor(R.color.col_5), PorterDuff.Mode.OVERLAY);
                        break;

                    case 12:
                        imageView.setColorFilter(context.getResources().getColor(R.color.montagens_green_pressed), PorterDuff.Mode.OVERLAY);
                        break;

                }
            }
        });


    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, because RecyclerView attaches the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_color_adapter, parent, false);
        // Replaces the layout's root size so each row wraps its content in both directions.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(1, 1, 1, 1);
        return new ColorViewHolder(view);


    }

    /**
     * Looks up the thumbnail and label once per inflated row, so binds reuse them without
     * searching the view tree again.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView colorImage;
        TextView colorName;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            colorImage = itemView.findViewById(R.id.adapter_img_view1);
            colorName = itemView.findViewById(R.id.tv_color_name);
        }
    }
}
