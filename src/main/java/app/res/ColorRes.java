/*
 * Holds colour resource ids of photoeditor.plus.nuts.R as int constants under names of their own.
 * Each field holds just the value of the R field it is set from, so a panel can read R.color
 * values through these names.
 */
package app.res;

import photoeditor.plus.nuts.R;

/**
 * Colour ids read through the app.res package by the photo editor's panels.
 */
public final class ColorRes {
    public static final int categorySelectedTextDark = R.color.category_selected_text_dark;
    public static final int categorySelectedTextLight = R.color.category_selected_text_light;
    public static final int categoryTextNormal = R.color.category_text_normal;
    public static final int categoryTextStyled = R.color.category_text_styled;
    public static final int colorItemDefault = R.color.color_item_default;
    public static final int editor_icon_normal = R.color.editor_icon_normal;
    public static final int editor_icon_selected = R.color.editor_icon_selected;
    public static final int editor_white_background = R.color.editor_white_background;
    public static final int editor_white_mode_color = R.color.editor_white_mode_color;
    public static final int editor_white_mode_second_color = R.color.editor_white_mode_second_color;
    public static final int editor_white_text = R.color.editor_white_text;
    /**
     * itemHighlight and itemNormal read the tool_item_ colours, so here the field name and the
     * resource name differ and a search by resource name won't find the field.
     */
    public static final int itemHighlight = R.color.tool_item_highlight;
    public static final int itemNormal = R.color.tool_item_normal;
    public static final int text_style_normal = R.color.text_style_normal;
    public static final int text_style_selected = R.color.text_style_selected;
}
