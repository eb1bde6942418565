/*
 * Holds layout ids of photoeditor.plus.nuts.R as int constants. Three keep the resource name,
 * while layoutsFragment reads editor_fragment_layouts.
 */
package app.res;

import photoeditor.plus.nuts.R;

/**
 * Layout ids of the photo editor's panels and menu.
 */
public final class EditorLayouts {
    public static final int editor_fragment_collage_edit = R.layout.editor_fragment_collage_edit;
    public static final int fragment_multiple_free_background = R.layout.fragment_multiple_free_background;
    public static final int layoutsFragment = R.layout.editor_fragment_layouts;
    public static final int view_option_item = R.layout.view_option_item;
}
