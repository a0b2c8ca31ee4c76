package app.ui.callback;

/**
 * Told the file path of the start title frame the user chose.
 */
public interface FrameStartListener {
    void onStartSelected(String path);
}
