package app.ui.listener;

/**
 * This is the type that EditorHost.getStickerController returns: the host's sticker panel side,
 * released when the panel goes.
 */
public interface StickerController {
    void release();
}
