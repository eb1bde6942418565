/*
 * Callback for layer list moves, selection and removal by position, plus access to the current
 * LayerItem.
 */
package app.editor.callback;

import app.editor.style.LayerItem;

public interface LayerCallback {
    void onLayerMoved(int position);

    void onLayerSelected(int position);

    void onLayerRemoved(int position);

    LayerItem getLayer();
}
