package com.fenvaro.lib.photos.editor.view;

import androidx.fragment.app.Fragment;

/**
 * The effects page of the layouts panel (its categoryFx state). This editor has no picture
 * effects, so the page shows nothing and has no effect to restore when the panel leaves it.
 */
public class CategoryFxFragment extends Fragment {

    public void setRestoreEnabled(boolean restoreEnabled) {
        // No effect was applied from this page, so there is nothing to restore.
    }
}
