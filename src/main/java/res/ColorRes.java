package res;

import photoeditor.plus.nuts.R;

/**
 * Colour ids read through the res package.
 */
public final class ColorRes {
    public static final int accent = R.color.accent;
    public static final int background_dark = R.color.background_dark;
    public static final int background_light = R.color.background_light;
    public static final int statusBar = R.color.statusBar;
}
