/*
 * Lists promoted apps as cards of one fixed size, each with a name and an icon; tapping a card
 * starts a view intent for the store link string with the app's package appended. An icon is read
 * from the local images folder when a file of that name exists. Otherwise it is downloaded with
 * Glide from a base address plus the file name, rounded, shown if the row still holds that
 * position, and written to the folder by SaveImageTask, so later binds read it from disk.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.media.video.core.common.model.MoreAppItem;
import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.Services.Constent_ServiceCall_Module;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {

    /***
     *          Value Declarations
     */
    private Context context;
    /**
     * The caller's list is kept as passed; the adapter never changes it.
     */
    private ArrayList<MoreAppItem> items;
    /**
     * Card size in pixels, applied to each card on every bind.
     */
    int width,height;

    /***
     *          Constructor Declaration
     */
    public MoreAppsAdapter(Context context, ArrayList<MoreAppItem> items,int width,int height) {

        this.context = context;
        this.items = items;
        this.width = width;
        this.height = height;

    }

    /***
     *          View Holder Class Declaration
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        /***
         *          Widget Declaration
         */
        CardView cardView;
        ImageView appIcon;
        TextView appName, downloadText;

        /***
         *          Constructor Declaration
         */
        public AppViewHolder(View view) {
            super(view);

            cardView = view.findViewById(R.id.raa_CardView);
            appIcon = view.findViewById(R.id.rma_ivAppIcon);
            appName = view.findViewById(R.id.rma_tvAppName);
            downloadText = view.findViewById(R.id.tv_download);
        }
    }

    /***
     *          Override Method of Recycler View Adapter
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /***
     *          Override Method of Recycler View Adapter
     */
    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {

        /***
         *          Text View Setting Value
         */
        holder.downloadText.setSelected(true);
        // Marking both texts selected lets marquee ellipsizing scroll, if the layout uses it.
        holder.downloadText.requestFocus();
        holder.appName.setSelected(true);
        holder.appName.requestFocus();
        /***
         *          Set Image in Image View
         */
        File imgFile = new File(Constent_ServiceCall_Module.imagesDirectory, items.get(position).getAppIcon());
        if (imgFile.exists()) {
            holder.appIcon.setImageURI(Uri.parse(imgFile.getAbsolutePath()));
        } else {
            // A recycled row drops the previous app's icon; an empty icon file name skips the
            // download and leaves the row with no icon.
            holder.appIcon.setImageDrawable(null);
            if (!items.get(position).getAppIcon().equals("")) {
                try {
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
                    // The download address is the icon base address with the icon's file name
                    // appended.
                    requestBuilder.load(Constent_ServiceCall_Module.moreAppsIconData + items.get(position).getAppIcon());
                    // The 80-pixel corner rounding is applied before the bitmap is both shown and
                    // saved, so the cached file is already rounded.
                    RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(80));
                    // A SimpleTarget is not bound to the ImageView, so Glide does not cancel it
                    // when the row is reused; that is why the callback checks the position.
                    requestBuilder.apply(requestOptions).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Saves the icon for later binds, then shows it at once unless the
                            // row was meanwhile rebound to another app.
                            new SaveImageTask(position, resource).execute();
                            if (holder.getAdapterPosition() == position)
                                holder.appIcon.setImageBitmap(resource);
                        }
                    });
                } catch (Exception e) {
                    // If starting the request throws, the stack trace is printed and the row stays
                    // without an icon.
                    e.printStackTrace();
                }
            }
        }

        holder.appName.setText(items.get(position).getAppName());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package name is appended directly to the string resource, so that string
                // must end where a package name belongs.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.play_store_link) + items.get(position).getAppPackage())));
            }
        });

        // Every card takes the constructor's width and height, overriding the sizes in the row
        // layout.
        holder.cardView.getLayoutParams().width = width;
        holder.cardView.getLayoutParams().height = height;
    }

    /***
     *          Override Method of Recycler View Adapter
     */
    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_more_apps_list, viewGroup, false);

        // Rows fill the parent's width, wrap their height, and get 5 pixels of padding on the
        // left, top and right with none at the bottom.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        view.setPadding(5,5,5,0);
        return new AppViewHolder(view);
    }

    /***
     *          Class Reference
     *          Async Task class to save image in the directory (inner class)
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        int position;
        public SaveImageTask(int position, Bitmap bm) {
            this.position = position;
            this.bitmap = bm;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                File iconDir = new File(Constent_ServiceCall_Module.imagesDirectory);
                if (!iconDir.exists()) {
                    // The folder is created on the first save if it does not exist yet.
                    iconDir.mkdirs();
                }
                File dest = new File(iconDir, items.get(position).getAppIcon());

                // Replaces any file of the same name.
                FileOutputStream out = new FileOutputStream(dest);
                boolean saved = false;
                try {
                    // PNG is lossless, so Android ignores the quality value of 100.
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                    // A partial file would be taken for a cached icon on the next bind.
                    if (!saved)
                        dest.delete();
                }
            } catch (Exception e) {
                // On failure the error is only logged; with no file saved, the next bind downloads
                // the icon again.
                Log.e("saveImage", "Exception 2, Something went wrong!");
                e.printStackTrace();
            }
            return null;
        }
    }
}
