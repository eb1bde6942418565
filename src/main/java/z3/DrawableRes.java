package z3;

import photoeditor.plus.nuts.R;

/**
 * Drawable ids read through the z3 package.
 */
public final class DrawableRes {
    public static final int firstColorBackground = R.drawable.color_first_swatch;
    public static final int fourthColorBackground = R.drawable.color_default_swatch;
}
