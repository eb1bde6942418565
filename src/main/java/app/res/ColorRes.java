package app.res;

import photoeditor.plus.nuts.R;

/**
 * Colour ids read through the app.res package by the photo editor's panels.
 */
public final class ColorRes {
    public static final int editor_icon_normal = R.color.editor_icon_normal;
    public static final int editor_icon_selected = R.color.editor_icon_selected;
    public static final int editor_white_background = R.color.editor_white_background;
    public static final int editor_white_mode_color = R.color.editor_white_mode_color;
    public static final int editor_white_mode_second_color = R.color.editor_white_mode_second_color;
    public static final int editor_white_text = R.color.editor_white_text;
}
