package com.fenvaro.lib.photos.editor.view;

import androidx.fragment.app.Fragment;

/**
 * The category page of the layouts panel (its collage state). This editor has no categories of its
 * own there, so the page shows nothing and keeps nothing to end when the panel leaves it.
 */
public class CategoryFragment extends Fragment {

    public void onLeaveState() {
        // Nothing was started on this page.
    }
}
