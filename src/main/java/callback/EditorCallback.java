package callback;

import entity.StickerItem;
import splicing.SplicingLayout;

/**
 * What the layouts panel (LayoutsFragment) tells the editor: the chosen layout mode, splicing
 * layout and free-mode centre sticker, and when its panel hides or shows.
 */
public interface EditorCallback {
    /**
     * path is the splicing cover the layout belongs to; userSelected is false when the layout is
     * only restored.
     */
    void setSplicingLayout(SplicingLayout layout, String path, int position, boolean userSelected);

    void setMainVisible(boolean visible);

    /**
     * "poster", "collage", "free" or "splicing".
     */
    void onTypeSelected(String type);

    /**
     * The picture slot that is current in the editor.
     */
    int getLayoutIndex();

    void setCenterSticker(StickerItem sticker, int index);

    void onMainLayoutShowing();

    void onBackgroundSelected();
}
