package res;

import photoeditor.plus.nuts.R;

/**
 * Colour ids read through the res package.
 */
public final class ColorRes {
    public static final int statusBar = R.color.statusBar;
}
