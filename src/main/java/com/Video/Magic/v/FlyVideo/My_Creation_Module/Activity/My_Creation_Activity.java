/*
 * Shows the user's created media in a full-screen pager inside an activity with an up arrow.
 * onCreate inflates the layout, builds three retained album fragments and looks up the pager and
 * tab views. It then adds only the video album fragment as a page and hides the tab strip.
 */
package com.Video.Magic.v.FlyVideo.My_Creation_Module.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.Video.Magic.v.FlyVideo.R;
import com.google.android.material.tabs.TabLayout;

import app.gallery.gif.TabPagerAdapter;
import album.images.AlbumFragment;
import album.images.AlbumImagesFragment;
import album.images.VideoAlbumFragment;

public class My_Creation_Activity extends AppCompatActivity {

    TabPagerAdapter adapter;
    public ViewPager viewPager;
    private TabLayout tabLayout;
    AlbumImagesFragment imagesFragment;
    VideoAlbumFragment myVideosFragment;
    AlbumFragment gifFragment;

    private void initFragments() {
        this.imagesFragment = new AlbumImagesFragment();
        this.imagesFragment.setRetainInstance(true);
        this.myVideosFragment = new VideoAlbumFragment();
        this.myVideosFragment.setRetainInstance(true);
        this.gifFragment = new AlbumFragment();
        this.gifFragment.setRetainInstance(true);
        this.viewPager = findViewById(R.id.view_pager);
        this.tabLayout = findViewById(R.id.tablayout);
    }

    private void setupViews() {
        // Keeps one page on each side of the current one alive.
        this.viewPager.setOffscreenPageLimit(1);
        this.tabLayout.setTabTextColors(Color.parseColor("#b4b4b4"), Color.parseColor("#FFFFFF"));
        setupAdapter();
        // Called after the adapter is set so the tabs take their titles from it.
        this.tabLayout.setupWithViewPager(this.viewPager);
        // The tab strip stays hidden while the pager still works.
        this.tabLayout.setVisibility(View.GONE);
    }

    private void setupAdapter() {
        this.adapter = new TabPagerAdapter(getSupportFragmentManager());
        this.adapter.addTab(this.myVideosFragment, "My Videos");
        this.viewPager.setAdapter(this.adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation_module);
        // Hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initFragments must run first, because setupViews uses the pager, tab layout and fragment
        // fields it fills.
        initFragments();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and acts as back; the
        // event still goes on to the superclass, whose result is returned.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
