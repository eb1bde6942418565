package z3;

import photoeditor.plus.nuts.R;

/**
 * Colour ids read through z3 (select_color_string is a colour written as a string).
 */
public final class ColorRes {
    public static final int defaultTextColor = R.color.default_text_color;
    public static final int select_color_string = R.string.select_color_string;
}
