package app.ui.callback;

/**
 * Told the file path of the end title frame the user chose.
 */
public interface FrameEndListener {
    void onEndSelected(String path);
}
