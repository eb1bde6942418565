/*
 * Holds style identifiers: two fixed integers, plus dark and light pairs in which both names alias
 * the same night or day gallery theme.
 */
package a9;

import photoeditor.plus.nuts.R;

public final class StyleIds {
    public static final int styleDefault = 2131820824;
    public static final int styleDialog = 2131821023;

    public static final int StyleDark = R.style.GalleryTheme_Night;
    public static final int StyleLight = R.style.GalleryTheme_Day;
    public static final int themeDark = R.style.GalleryTheme_Night;
    public static final int themeLight = R.style.GalleryTheme_Day;
}
