/*
 * Operations on LayerSticker layers: add, update and remove a given sticker, prepare, clear,
 * reorder. Also sets opacity, visibility and scale for the layer set.
 */
package app.editor.callback;

import sticker.LayerSticker;

public interface LayerOpCallback {
    void onLayerAdd(LayerSticker sticker);

    void onLayerPrepare();

    void onLayerRemove(LayerSticker sticker);

    void onLayerClear();

    void onLayerUpdate(LayerSticker sticker);

    void onLayerReorder();

    void onLayerOpacity(int opacity);

    void setLayerVisible(boolean visible);

    void setLayerScale(float scale);
}
