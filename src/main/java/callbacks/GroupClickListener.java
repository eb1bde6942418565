package callbacks;

import entity.StickerGroup;

/**
 * Implemented by the screens that host the sticker group list; told which group was picked.
 */
public interface GroupClickListener {
    void onGroupClick(StickerGroup group);
}
