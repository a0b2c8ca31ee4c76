package app.ui.callback;

/**
 * Told which sticker was tapped, by its index in StickerAdapter's sticker list.
 */
public interface StickerListener {
    void onStickerSelected(int position);
}
