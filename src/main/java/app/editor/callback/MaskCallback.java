/*
 * Exposes mask history as an ItemSource and reports a selected MaskItem with its position.
 */
package app.editor.callback;

import mask.MaskItem;
import source.ItemSource;

public interface MaskCallback {
    ItemSource<MaskItem> getMaskHistory();

    void onMaskSelected(MaskItem item, int position);
}
