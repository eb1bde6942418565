package resources;

import photoeditor.plus.nuts.R;

/**
 * The themes of the album picker.
 */
public final class ThemeResources {

    public static final int dayTheme = R.style.GalleryTheme_Day;
    public static final int nightTheme = R.style.GalleryTheme_Night;
}
