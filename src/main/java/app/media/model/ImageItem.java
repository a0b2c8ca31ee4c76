package app.media.model;

/**
 * One picture of the selection flow: an image file from MediaStore, or a bundled drawable when
 * path is null.
 */
public class ImageItem {

    /**
     * File path of the image; null for an item drawn from a resource id.
     */
    public String path;

    /**
     * Name shown for the image; the album list shows it as the album's title.
     */
    public String title;

    /**
     * How many times the image is in the selection at present.
     */
    public int count = 0;

    private int resId;

    public int getResId() {
        return resId;
    }
}
