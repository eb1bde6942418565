/*
 * Colour resource ids for the shop screens, as constants: light and dark backgrounds and the bar
 * colours for each theme. IMMERSIVE_BACKGROUND uses the same colour as BACKGROUND_DARK.
 */
package b6;

import photoeditor.plus.nuts.R;

/**
 * Colour ids read through the b6 package.
 */
public final class ColorRes {
    public static final int BACKGROUND_DARK = R.color.background_dark;
    public static final int BACKGROUND_WHITE = R.color.background_light;
    public static final int IMMERSIVE_BACKGROUND = R.color.background_dark;
    public static final int NAV_BAR_DARK = R.color.shop_nav_bar_dark;
    public static final int NAV_BAR_WHITE = R.color.shop_nav_bar_white;
    public static final int STATUS_BAR_DARK = R.color.shop_status_bar_dark;
    public static final int STATUS_BAR_WHITE = R.color.shop_status_bar_white;
}
