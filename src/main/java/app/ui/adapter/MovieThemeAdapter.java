/*
 * Lists every MovieTheme constant with its thumbnail and name, ticking the theme the app has
 * selected. Tapping a different theme clears the old theme's cached files on a new thread, empties
 * the app's theme selections, stores the new theme in the app, refreshes the activity's preview,
 * starts ImageCreatorService with the new theme's name, and redraws every row. Tapping the theme
 * that is already selected does nothing.
 */
package app.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.files.ThemeFiles;
import app.media.theme.MovieTheme;
import com.Video.Magic.v.FlyVideo.Activity.PreviewActivity;
import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.service.ImageCreatorService;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;

public class MovieThemeAdapter extends RecyclerView.Adapter<MovieThemeAdapter.MovieThemeViewHolder> {

    private ArrayList<MovieTheme> themes;
    private MyApplication app;
    private LayoutInflater inflater;
    private PreviewActivity activity;

    public MovieThemeAdapter(PreviewActivity context) {
        this.activity = context;
        app = MyApplication.getInstance();
        // Rows follow the enum's declaration order.
        themes = new ArrayList(Arrays.asList(MovieTheme.values()));
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MovieThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.movie_theme_items, parent, false);

        return new MovieThemeViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(final MovieThemeViewHolder holder, final int position) {

        MovieTheme theme = themes.get(position);

        Glide.with(app).load(theme.getThumbRes()).into(holder.thumbnail);

        holder.nameText.setText(theme.toString());

        holder.checkBox.setChecked(theme == app.selectedTheme);

        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (themes.get(position) != app.selectedTheme) {
                    // The old theme's name is read before selectedTheme is replaced below; if the
                    // steps were swapped, the new theme's cache would be cleared instead.
                    clearThemeCache(app.selectedTheme.toString());
                    app.themeSelections.clear();
                    app.selectedTheme = themes.get(position);
                    // The service's extra is read back from getSelectedThemeName, so the name has
                    // to be stored here first.
                    app.setSelectedTheme(app.selectedTheme.toString());
                    activity.refreshPreview();

                    Intent serviceIntent = new Intent(app, ImageCreatorService.class);
                    serviceIntent.putExtra("selected_theme", app.getSelectedThemeName());
                    app.startService(serviceIntent);

                    // Every row is redrawn so the tick moves from the old theme to the new one.
                    notifyDataSetChanged();
                }
            }
        });

    }

    private void clearThemeCache(final String themeName) {
        // A new thread per change; nothing waits for it, so clearing can overlap the service that
        // was just started.
        new Thread() {
            @Override
            public void run() {
                ThemeFiles.clearCache(themeName);
            }
        }.start();
    }

    public class MovieThemeViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        private View clickArea;
        private View rootView;
        private TextView nameText;
        private ImageView thumbnail;

        public MovieThemeViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cbSelect);
            thumbnail = itemView.findViewById(R.id.ivThumb);
            nameText = itemView.findViewById(R.id.tvThemeName);
            clickArea = itemView.findViewById(R.id.clickableView);
            rootView = itemView;
        }
    }

}
