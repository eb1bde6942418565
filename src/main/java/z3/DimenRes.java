/*
 * Holds the app's dimension resource ids as static constants, each copied from R.dimen, so z3 code
 * can use these names instead.
 */
package z3;

import photoeditor.plus.nuts.R;

/**
 * Dimension ids read through z3.
 */
public final class DimenRes {
    public static final int colorCornerRadius = R.dimen.color_corner_radius;
    public static final int dash_length = R.dimen.dash_length;
    public static final int gap = R.dimen.gap;
    public static final int outline_width = R.dimen.outline_width;
    public static final int stroke_width = R.dimen.stroke_width;
}
