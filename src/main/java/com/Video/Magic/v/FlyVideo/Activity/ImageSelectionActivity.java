package com.Video.Magic.v.FlyVideo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.AlbumAdapter;
import app.ui.adapter.FolderAdapter;
import app.ui.adapter.SelectedImageAdapter;
import app.ui.callback.SelectionListener;
import app.ui.listener.ItemListener;

import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.R;

/**
 * Picks the photos of a video: the albums on top, the current album's photos in a grid, and the
 * picked photos in a strip below. Opened from the preview (extra limitMinimum) it adds
 * photos to that video and returns to it.
 */
public class ImageSelectionActivity extends AppCompatActivity {

    /**
     * True when opened from the preview: the selection then keeps at least three photos, and done
     * goes back to the preview.
     */
    public boolean limitMinimum = false;

    private MyApplication app;
    private RecyclerView albumList, imageGrid, selectedList;
    private AlbumAdapter albumAdapter;
    private FolderAdapter folderAdapter;
    private SelectedImageAdapter selectedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selection);
        app = MyApplication.getInstance();
        limitMinimum = getIntent().getBooleanExtra("limitMinimum", false);

        albumList = findViewById(R.id.rv_album);
        imageGrid = findViewById(R.id.rv_images);
        selectedList = findViewById(R.id.rv_selected);
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Three photos a row in the grid, five thumbnails across the strip.
        int cellSize = metrics.widthPixels / 3;
        int thumbSize = metrics.widthPixels / 5;

        // The album adapter makes the first album current, so it is built before the grid.
        albumAdapter = new AlbumAdapter(this);
        albumList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        albumList.setAdapter(albumAdapter);
        albumAdapter.setListener(new ItemListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                folderAdapter.notifyDataSetChanged();
            }
        });

        folderAdapter = new FolderAdapter(this, cellSize);
        imageGrid.setLayoutManager(new GridLayoutManager(this, 3));
        imageGrid.setAdapter(folderAdapter);
        folderAdapter.setListener(new ItemListener<Object>() {
            @Override
            public void onItemClick(View view, Object item) {
                MyApplication.imagesChanged = true;
                selectedAdapter.notifyDataSetChanged();
                selectedList.scrollToPosition(app.getSelectedImages().size() - 1);
            }
        });

        selectedAdapter = new SelectedImageAdapter(this, thumbSize);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedList.setAdapter(selectedAdapter);
        selectedAdapter.setSelectionListener(new SelectionListener<Object>() {
            @Override
            public void onItemRemoved(View view, Object item) {
                MyApplication.imagesChanged = true;
                // The grid shows each photo's pick count, which the removal lowered.
                folderAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With no photo picked nothing happens but the toast. From the preview this screen just closes,
     * since the preview reads the same selection; otherwise the preview opens on the picked photos.
     */
    private void done() {
        if (app.getSelectedImages().size() == 0) {
            Toast.makeText(this, R.string.selection_none_picked, Toast.LENGTH_SHORT).show();
            return;
        }
        if (limitMinimum) {
            finish();
            return;
        }
        startActivity(new Intent(this, PreviewActivity.class));
        finish();
    }
}
