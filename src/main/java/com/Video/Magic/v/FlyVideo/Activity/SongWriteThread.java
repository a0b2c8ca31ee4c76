/*
 * Writes a trimmed audio segment off the main thread and reports the result to SongEditActivity.
 * run saves the range from the activity's audioTrimmer to the output file, reads it with
 * AudioTrimmer.create, dismisses the progress dialog and posts onSongSaved to the activity's
 * handler. Any exception instead dismisses the dialog and posts a toast.
 */
package com.Video.Magic.v.FlyVideo.Activity;

import android.widget.Toast;

import com.Video.Magic.v.FlyVideo.R;
import com.Video.Magic.v.FlyVideo.TestSound.audio.AudioTrimmer;

import java.io.File;

class SongWriteThread extends Thread {
    final SongEditActivity activity;

    final int end;
    final int position;
    final String path;
    final int start;
    final CharSequence label;
    SongWriteThread(SongEditActivity activity, String outPath, int start, int end, int position, CharSequence label) {
        this.activity = activity;
        this.path = outPath;
        this.start = start;
        this.end = end;
        this.position = position;
        this.label = label;
    }
    @Override
    public void run() {
        final File outFile = new File(path);
        try {
            // The third argument is a length: start 100 and end 350 write 250 units beginning at
            // 100.
            activity.audioTrimmer.writeFile(outFile, start, end - start);
            AudioTrimmer.create(path,new AudioTrimmer.ProgressCallback() {
                @Override
                public boolean onProgress(double progress) {
                    return true;
                }
            });
            activity.progressDialog.dismiss();
            this.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.onSongSaved(label, path, outFile, position);
                }
            });
        } catch (Exception e) {
            activity.progressDialog.dismiss();
            // Only the exact "No space left on device" message selects the no-space text; every
            // other failure gets the generic write error.
            CharSequence errorMessage = "No space left on device".equals(e.getMessage()) ? activity.getResources().getText(R.string.no_space_error) : activity.getResources().getText(R.string.write_error);
            // The toast is posted to the activity's handler rather than shown from this worker
            // thread.
            activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
