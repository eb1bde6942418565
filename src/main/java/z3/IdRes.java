package z3;

import photoeditor.plus.nuts.R;

/**
 * View ids read through the z3 package.
 */
public final class IdRes {
    public static final int colorView = R.id.text_color_swatch;
    public static final int selectedView = R.id.text_color_check;
}
