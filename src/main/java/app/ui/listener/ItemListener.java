/*
 * Single callback that hands the implementer a clicked StickerItem.
 */
package app.ui.listener;

import entity.StickerItem;

public interface ItemListener {
    void onItemClick(StickerItem item);
}
