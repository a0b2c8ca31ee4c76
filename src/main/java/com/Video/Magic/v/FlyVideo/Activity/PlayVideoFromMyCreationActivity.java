/*
 * Plays the video whose path comes in the "video_path" extra, with a MediaController, and offers
 * buttons to share that file to WhatsApp, Facebook, Instagram or any app through ShareHelper.
 * onCreate reads the extra first because setupButtons needs shareHelper and videoPath.
 * Installed-app flags are checked once and passed to each share call.
 */
package com.Video.Magic.v.FlyVideo.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.media.util.ShareHelper;

import com.Video.Magic.v.FlyVideo.R;

import java.io.File;

public class PlayVideoFromMyCreationActivity extends AppCompatActivity implements
		View.OnClickListener {

	
	private String videoPath;
	private VideoView videoView;
	private ImageView backButton;
	
	ShareHelper shareHelper;

	/**
	 * Looked up once in checkInstalledApps; the share methods receive these flags instead of
	 * checking again.
	 */
	boolean hasWhatsapp;
	boolean hasFacebook;
	boolean hasInstagram;
	
	File videoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video_from_my_creation);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		readIntentData();
		setupButtons();
	}

	private void checkInstalledApps() {
		hasWhatsapp = shareHelper.isPackageInstalled("com.whatsapp");
		hasFacebook = shareHelper.isPackageInstalled("com.facebook.katana");
		hasInstagram = shareHelper.isPackageInstalled("com.instagram.android");
	}

	/**
	 * Through setupVideoPlayer this also wires the back icon to the same onClick.
	 */
	private void setupButtons() {
		findViewById(R.id.btn_whatsapp).setOnClickListener(this);
		findViewById(R.id.btn_facebook).setOnClickListener(this);
		findViewById(R.id.btn_insta).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		setupVideoPlayer();
		checkInstalledApps();
	}

	private void readIntentData() {
		videoPath = getIntent().getStringExtra("video_path");
		shareHelper = new ShareHelper(this);
		// Without the extra, videoPath is null and new File throws, ending onCreate.
		videoFile = new File(videoPath);

		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	private void setupVideoPlayer() {
		videoView = findViewById(R.id.vvMyCreationVideo);
		// Playback starts as soon as the screen opens; the controller anchored to the view gives
		// pause and seeking.
		videoView.setVideoURI(Uri.parse(videoPath));
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		mediaController.setMediaPlayer(videoView);
		videoView.setMediaController(mediaController);
		videoView.start();
		
		backButton = findViewById(R.id.ivBack);
		backButton.setOnClickListener(PlayVideoFromMyCreationActivity.this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();

		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onClick(View view) {
		// Each share button passes the file and its matching installed flag to ShareHelper; the
		// last argument is the same for every share call.
		switch (view.getId()) {
		case R.id.btn_facebook:
			shareHelper.shareToFacebook(hasFacebook, videoFile, 1);
			break;
		case R.id.btn_insta:
			shareHelper.shareToInstagram(hasInstagram, videoFile, 1); 
			break;
		case R.id.btn_share:
			shareHelper.shareFile(videoFile, 1);
			break;
		case R.id.btn_whatsapp:
			shareHelper.shareToWhatsApp(hasWhatsapp, videoFile, 1);
			break;
		case R.id.ivBack:
			onBackPressed();
			break;
		

		}
	}
}
