package app.media.model;

/**
 * A font offered for text on a picture: the name shown and the font file's path inside assets.
 */
public class FontItem {

    private String name;
    private String path;

    public FontItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    /**
     * Path relative to the assets folder, as Typeface.createFromAsset takes it.
     */
    public String getPath() {
        return path;
    }
}
