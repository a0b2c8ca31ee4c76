package com.Video.Magic.v.FlyVideo.Services;

import android.os.AsyncTask;

/**
 * Sends one mail in the background through EmailSender.
 */
public class EmailSendTask extends AsyncTask<Void, Void, Void> {

    String subject, body;

    public EmailSendTask(String subject, String body) {
        this.subject = subject;
        this.body = body;
        // Starts itself on construction, so new EmailSendTask(...) sends immediately. It must be
        // constructed on the main thread, as AsyncTask.execute requires.
        this.execute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            new EmailSender(subject, body);
        } catch (Exception e) {
            // Send failures are only logged.
            e.printStackTrace();
        }
        return null;
    }
}
