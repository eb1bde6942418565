/*
 * Contract for a host that hands out the editor's controller objects and shows a given Fragment.
 * Each controller is typed as one of this package's listener interfaces.
 */
package app.ui.listener;

import androidx.fragment.app.Fragment;

public interface EditorHost {
    EditListener getEffectController();

    StateListener getToolController();

    ItemOperations getPaintController();

    StickerController getStickerController();

    ValueCallback getTextController();

    void showFragment(Fragment fragment);

    CropController getCropController();

    TransparencyProvider getMaskController();

    FontDownloadListener getFilterController();

    FilterCallback getAdjustController();
}
