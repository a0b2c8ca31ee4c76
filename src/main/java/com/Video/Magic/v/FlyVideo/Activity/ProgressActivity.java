/*
 * Shows a progress screen while a video is being built, then opens the finished video in the
 * player. A handler-driven placeholder counter moves the progress view forward until real progress
 * arrives through onProgress from the listener registered on the application in onResume and
 * cleared in onStop. onFinish stores the output path, starts the player and closes this screen.
 * Back presses are ignored, and the screen also closes if it stops while CreateVideoService is
 * still running.
 */
package com.Video.Magic.v.FlyVideo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.media.video.maker.core.listener.VideoProgressListener;
import app.media.util.LogUtil;
import app.media.util.ShareHelper;

import com.Video.Magic.v.FlyVideo.Application.MyApplication;
import com.Video.Magic.v.FlyVideo.CustomClass.FreshDownloadView;
import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.adclass.NativeAds;
import com.Video.Magic.v.FlyVideo.service.CreateVideoService;

public class ProgressActivity extends AppCompatActivity implements VideoProgressListener {

    FreshDownloadView freshView;
    ShareHelper helper;
    LinearLayout bannerLayout;


    Handler handler;
    Runnable progressRunnable;
    /**
     * Placeholder progress value; only the runnable increments it, so real progress updates never
     * change it.
     */
    int progress = 0;

    private String videoPath;

    private MyApplication app;

    private void showNativeAd() {
        // The native ad appears only when the helper allows ads.
        if (helper.shouldShowAds())
            new NativeAds().showNative(this, bannerLayout, NativeAds.NativeType.NATIVE_BIG);
    }

    private void initViews() {
        freshView = findViewById(R.id.fresh_view);
        helper =new ShareHelper(this);
        bannerLayout=findViewById(R.id.ll_banner_bottom);
        // Advances a placeholder progress until the service reports real progress
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Post-increment means the check sees the old value, so runs repeat while it is
                // below 10. From 0, the eleventh run sees 10, sets 11 and stops, about 4.3 s in
                // (300 ms first delay plus ten 400 ms delays).
                int previous = progress++;
                if (previous < 10)
                    handler.postDelayed(progressRunnable, 400);
                freshView.setProgress(progress);
            }
        };
        // The runnable reads the handler field only when it runs, so the handler can be created
        // after the runnable, as long as it exists before the first post.
        handler = new Handler();
        handler.postDelayed(progressRunnable, 300);

    }

    private void openPlayer() {
        startActivity(new Intent(ProgressActivity.this,
                PlayVideoFromMyCreationActivity.class)
                .putExtra("video_path", videoPath));
    }

    @Override
    public void onStageProgress(final float progress) {
        if (freshView != null) {
            LogUtil.debug("", "Progress_I " + progress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    @Override
    public void onFinish(final String path) {
        LogUtil.debug("", "Finish_ " + path);
        videoPath = path;
        openPlayer();
        finish();
    }

    @Override
    public void onProgress(final float progress) {
        if (freshView != null) {
            LogUtil.debug("", "Progress_F " + progress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Real progress replaces the placeholder only once it passes it; the
                    // placeholder is then cancelled so a later run cannot overwrite the higher
                    // value.
                    if ((int) progress > ProgressActivity.this.progress) {
                        handler.removeCallbacks(progressRunnable);
                        freshView.setProgress((int) progress);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        app = MyApplication.getInstance();

        initViews();
        showNativeAd();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume so progress is delivered only while this screen is in front.
        app.setProgressListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        app.setProgressListener(null);

        // Closing here keeps the screen from lingering when the user leaves during creation.
        if (MyApplication.isServiceRunning(this, CreateVideoService.class)) {
            finish();
        }
    }
}
