/*
 * Sticker callback: history as an ItemSource of StickerData, visibility, reset, and adding data
 * with a name at a position.
 */
package app.editor.callback;

import app.editor.data.StickerData;
import source.ItemSource;

public interface StickerCallback {
    ItemSource<StickerData> getStickerHistory();

    void setStickerVisible(boolean visible);

    void onStickerReset();

    void onStickerAdded(StickerData data, String name, int position);
}
