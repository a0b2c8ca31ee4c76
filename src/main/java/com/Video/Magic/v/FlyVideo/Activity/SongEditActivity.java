/*
 * Lists the device's audio files, plays the chosen one between two seek bars, and cuts that range
 * into the app's files directory, returning the new path to the caller. Selecting a song builds an
 * AudioTrimmer for it, which saving requires, and sets both bars to the song's duration in
 * milliseconds. play seeks to the start bar, and endWatcher checks every 100 ms and pauses at the
 * end bar. Saving hands the range to SongWriteThread behind a non-cancelable dialog, and
 * onSongSaved finishes with the result.
 */
package com.Video.Magic.v.FlyVideo.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.TestSound.audio.AudioTrimmer;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks the video's music from the device's audio, plays it, and cuts the range between the start
 * and end bars (in milliseconds) to a file handed back as "song_path".
 */
public class SongEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until a song that the trimmer accepts is picked; save refuses to run without it.
     */
    AudioTrimmer audioTrimmer;
    ProgressDialog progressDialog;
    Handler handler = new Handler();

    /**
     * titles and paths are parallel lists filled together, so one list position indexes both.
     */
    ArrayList<String> titles = new ArrayList<>();
    ArrayList<String> paths = new ArrayList<>();
    /**
     * -1 means there is no usable pick, and play then does nothing.
     */
    int selectedPosition = -1;
    MediaPlayer player;

    TextView songTitle, startText, endText;
    SeekBar startBar, endBar;

    /**
     * Stops playback once it reaches the end bar.
     */
    final Runnable endWatcher = new Runnable() {
        @Override
        public void run() {
            // The loop ends on its own once playback is paused or stopped; play posts it again.
            if (player != null && player.isPlaying()) {
                if (player.getCurrentPosition() >= endBar.getProgress())
                    player.pause();
                else
                    handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_edit);

        songTitle = findViewById(R.id.tv_song_title);
        startText = findViewById(R.id.tv_start);
        endText = findViewById(R.id.tv_end);
        startBar = findViewById(R.id.sb_start);
        endBar = findViewById(R.id.sb_end);
        findViewById(R.id.btn_play).setOnClickListener(this);
        findViewById(R.id.btn_save_song).setOnClickListener(this);

        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the start bar replays from the new start; moving the end bar only
                // changes where endWatcher pauses.
                if (seekBar == startBar)
                    play();
            }
        };
        startBar.setOnSeekBarChangeListener(barListener);
        endBar.setOnSeekBarChangeListener(barListener);

        loadSongs();
        ListView songList = findViewById(R.id.lv_songs);
        // The adapter wraps titles, so loadSongs must run before it is built.
        songList.setAdapter(new ArrayAdapter<>(this, R.layout.song_list_item, R.id.tv_song_name, titles));
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectSong(position);
            }
        });
    }

    /**
     * Reads the device's audio files from MediaStore.
     */
    private void loadSongs() {
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null);
        if (cursor == null)
            return;
        int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
        int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        // Without a DATA column nothing is listed; rows with a null path are skipped so that both
        // lists stay aligned.
        while (dataColumn >= 0 && cursor.moveToNext()) {
            String path = cursor.getString(dataColumn);
            if (path == null)
                continue;
            String title = titleColumn >= 0 ? cursor.getString(titleColumn) : null;
            paths.add(path);
            titles.add(title != null ? title : new File(path).getName());
        }
        cursor.close();
    }

    private void selectSong(int position) {
        // The previous song's player is released here, because play only creates a new player when
        // none exists.
        stopPlayer();
        try {
            // Any exception is treated the same as a null trimmer: the song counts as unsupported.
            audioTrimmer = AudioTrimmer.create(paths.get(position), null);
        } catch (Exception e) {
            audioTrimmer = null;
        }
        if (audioTrimmer == null) {
            selectedPosition = -1;
            Toast.makeText(this, R.string.song_unsupported, Toast.LENGTH_SHORT).show();
            return;
        }
        selectedPosition = position;
        songTitle.setText(titles.get(position));
        int duration = audioTrimmer.getDurationMs();
        startBar.setMax(duration);
        endBar.setMax(duration);
        startBar.setProgress(0);
        // The range starts out as the whole song.
        endBar.setProgress(duration);
        showRange();
        play();
    }

    private void showRange() {
        startText.setText(getString(R.string.song_start, formatTime(startBar.getProgress())));
        endText.setText(getString(R.string.song_end, formatTime(endBar.getProgress())));
    }

    private static String formatTime(int ms) {
        // Shown as minutes, seconds and tenths: 83456 ms becomes 1:23.4.
        return String.format(Locale.US, "%d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    /**
     * Plays the picked song from the start bar to the end bar.
     */
    private void play() {
        if (selectedPosition < 0)
            return;
        try {
            // The player is kept between plays and rebuilt only after stopPlayer.
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(paths.get(selectedPosition));
                player.prepare();
            }
            player.seekTo(startBar.getProgress());
            player.start();
            handler.removeCallbacks(endWatcher);
            // Removing the pending watcher first keeps a single watcher chain running.
            handler.postDelayed(endWatcher, 100);
        } catch (Exception e) {
            // A song the player cannot open can still be cut
            stopPlayer();
        }
    }

    private void stopPlayer() {
        handler.removeCallbacks(endWatcher);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void save() {
        if (audioTrimmer == null) {
            Toast.makeText(this, R.string.song_pick_first, Toast.LENGTH_SHORT).show();
            return;
        }
        int start = startBar.getProgress(), end = endBar.getProgress();
        // Also catches an end bar that has been dragged before the start bar.
        if (end <= start) {
            Toast.makeText(this, R.string.song_range_error, Toast.LENGTH_SHORT).show();
            return;
        }
        stopPlayer();
        File dir = new File(getFilesDir(), "music");
        dir.mkdirs();
        // The output is a WAV file when the trimmer reports WAV and an .mp3 file otherwise; the
        // time stamp keeps file names apart.
        String outPath = new File(dir, "song_" + System.currentTimeMillis()
                + (audioTrimmer.isWav() ? ".wav" : ".mp3")).getAbsolutePath();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.song_saving));
        // The dialog cannot be cancelled while the thread writes the file.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new SongWriteThread(this, outPath, start, end, selectedPosition, titles.get(selectedPosition)).start();
    }

    /**
     * Called on the main thread by SongWriteThread once the range is written: hands it back.
     */
    void onSongSaved(CharSequence label, String path, File file, int position) {
        // Only the path and the label reach the caller; PreviewActivity reads song_path.
        setResult(RESULT_OK, new Intent().putExtra("song_path", path).putExtra("song_title", label.toString()));
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_play) {
            if (player != null && player.isPlaying())
                player.pause();
            else
                play();
        } else if (view.getId() == R.id.btn_save_song) {
            save();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing rather than releasing keeps the prepared player for when the user returns;
        // onDestroy releases it.
        if (player != null && player.isPlaying())
            player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayer();
    }
}
