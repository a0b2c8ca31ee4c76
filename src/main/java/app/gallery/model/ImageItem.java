package app.gallery.model;

import android.net.Uri;

/**
 * One file of My Creation: its location, the day it was last changed (formatted "dd MMMM yyyy"
 * by the fragments) and, for videos, its length in milliseconds as text.
 */
public class ImageItem {

    private Uri uri;
    private String date;
    private String duration;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
