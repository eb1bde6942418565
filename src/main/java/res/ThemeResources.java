/*
 * Maps theme names to the gallery's detail styles and its day and night styles.
 */
package res;

import photoeditor.plus.nuts.R;

/**
 * The themes of the gallery's album and detail screens.
 */
public final class ThemeResources {

    /**
     * dark and gallery_detail_theme_dark are one style, as are light and gallery_detail_theme.
     */
    public static final int dark = R.style.GalleryDetailTheme_Dark;
    public static final int gallery_detail_theme = R.style.GalleryDetailTheme_Light;
    public static final int gallery_detail_theme_dark = R.style.GalleryDetailTheme_Dark;
    public static final int light = R.style.GalleryDetailTheme_Light;
    /**
     * theme_dark and theme_light use GalleryTheme_Night and GalleryTheme_Day, which are separate
     * from the detail styles.
     */
    public static final int theme_dark = R.style.GalleryTheme_Night;
    public static final int theme_light = R.style.GalleryTheme_Day;
}
