/*
 * Holds view ids of photoeditor.plus.nuts.R as int constants for the editor's border, collage
 * edit, free background and layouts panels and its menu. Each field keeps the name of the id it
 * reads, so a search for the id name finds the constant too.
 */
package app.res;

import photoeditor.plus.nuts.R;

/**
 * View ids of the photo editor's panels and menu.
 */
public final class EditorIds {
    /**
     * Each border setting (fillet, inner, outer) has three ids: its entry, its seek bar and its
     * value. Only inner has a fourth, editor_borderInnerGroup.
     */
    public static final int editor_borderFillet = R.id.editor_borderFillet;
    public static final int editor_borderFilletSeekBar = R.id.editor_borderFilletSeekBar;
    public static final int editor_borderFilletValue = R.id.editor_borderFilletValue;
    public static final int editor_borderInner = R.id.editor_borderInner;
    public static final int editor_borderInnerGroup = R.id.editor_borderInnerGroup;
    public static final int editor_borderInnerSeekBar = R.id.editor_borderInnerSeekBar;
    public static final int editor_borderInnerValue = R.id.editor_borderInnerValue;
    public static final int editor_borderOuter = R.id.editor_borderOuter;
    public static final int editor_borderOuterSeekBar = R.id.editor_borderOuterSeekBar;
    public static final int editor_borderOuterValue = R.id.editor_borderOuterValue;
    /**
     * The collage edit ids are close, content, ok, radio_recycler and recycler, all under the
     * editor_collage_edit_ prefix.
     */
    public static final int editor_collage_edit_close = R.id.editor_collage_edit_close;
    public static final int editor_collage_edit_content = R.id.editor_collage_edit_content;
    public static final int editor_collage_edit_ok = R.id.editor_collage_edit_ok;
    public static final int editor_collage_edit_radio_recycler = R.id.editor_collage_edit_radio_recycler;
    public static final int editor_collage_edit_recycler = R.id.editor_collage_edit_recycler;
    /**
     * editor_freeCancel and editor_freeOk join free to the next word with no underscore, unlike
     * the editor_free_ ids that follow them.
     */
    public static final int editor_freeCancel = R.id.editor_freeCancel;
    public static final int editor_freeOk = R.id.editor_freeOk;
    public static final int editor_free_background = R.id.editor_free_background;
    public static final int editor_free_blur = R.id.editor_free_blur;
    public static final int editor_free_bottom = R.id.editor_free_bottom;
    public static final int editor_free_color = R.id.editor_free_color;
    public static final int editor_free_color_layout = R.id.editor_free_color_layout;
    public static final int editor_free_color_recycler = R.id.editor_free_color_recycler;
    /**
     * Three ids cover the custom colour: editor_free_custom_color, its select id and a
     * select_border id.
     */
    public static final int editor_free_custom = R.id.editor_free_custom;
    public static final int editor_free_custom_color = R.id.editor_free_custom_color;
    public static final int editor_free_custom_color_select = R.id.editor_free_custom_color_select;
    public static final int editor_free_custom_color_select_border = R.id.editor_free_custom_color_select_border;
    public static final int editor_free_recycler = R.id.editor_free_recycler;
    public static final int editor_free_seekBar = R.id.editor_free_seekBar;
    public static final int editor_free_shop = R.id.editor_free_shop;
    public static final int editor_free_text = R.id.editor_free_text;
    public static final int editor_free_title = R.id.editor_free_title;
    public static final int editor_free_value = R.id.editor_free_value;
    /**
     * The layout ids name the panel's top, center, bottom, content and fragment, plus
     * editor_layouts_main with the plural layouts.
     */
    public static final int editor_layout_bottom = R.id.editor_layout_bottom;
    public static final int editor_layout_center = R.id.editor_layout_center;
    public static final int editor_layout_content = R.id.editor_layout_content;
    public static final int editor_layout_fragment = R.id.editor_layout_fragment;
    public static final int editor_layout_top = R.id.editor_layout_top;
    public static final int editor_layouts_main = R.id.editor_layouts_main;
    /**
     * image_button_expand and text_view_menu are the only ids here with neither the editor_ nor
     * the ll_ prefix.
     */
    public static final int image_button_expand = R.id.image_button_expand;
    /**
     * The ll_ ids repeat parts named above: border fillet and inner, free blur and color, and
     * layout center. ll_collage_edit_border, ll_layout_background and ll_layout_shop have no
     * editor_collage_edit_ or editor_layout_ counterpart.
     */
    public static final int ll_border_fillet = R.id.ll_border_fillet;
    public static final int ll_border_inner = R.id.ll_border_inner;
    public static final int ll_collage_edit_border = R.id.ll_collage_edit_border;
    public static final int ll_free_blur = R.id.ll_free_blur;
    public static final int ll_free_color = R.id.ll_free_color;
    public static final int ll_layout_background = R.id.ll_layout_background;
    public static final int ll_layout_center_layout = R.id.ll_layout_center_layout;
    public static final int ll_layout_shop = R.id.ll_layout_shop;
    public static final int text_view_menu = R.id.text_view_menu;
}
