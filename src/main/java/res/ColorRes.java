/*
 * Holds the colour resource ids used by the res package, including aliases that point several
 * names at one colour resource.
 */
package res;

import photoeditor.plus.nuts.R;

/**
 * Colour ids read through the res package.
 */
public final class ColorRes {
    public static final int accent = R.color.accent;
    public static final int background_dark = R.color.background_dark;
    public static final int background_light = R.color.background_light;
    /**
     * background_white and shop_background_white read background_light, and
     * shop_background_default reads background_dark, so these names cannot diverge unless they get
     * their own resources.
     */
    public static final int background_white = R.color.background_light;
    public static final int category_text_selected = R.color.category_text_selected;
    public static final int icon_text_selected = R.color.icon_text_selected;
    /**
     * The nav and status bar names here map to the shop_* colour resources, not to colours of the
     * same name.
     */
    public static final int nav_bar_dark = R.color.shop_nav_bar_dark;
    public static final int nav_bar_light = R.color.shop_nav_bar_white;
    public static final int shop_background_default = R.color.background_dark;
    public static final int shop_background_white = R.color.background_light;
    public static final int statusBar = R.color.statusBar;
    public static final int status_bar_dark = R.color.shop_status_bar_dark;
    public static final int status_bar_light = R.color.shop_status_bar_white;
    public static final int text_unselected = R.color.text_unselected;
}
