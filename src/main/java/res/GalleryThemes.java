package res;

import photoeditor.plus.nuts.R;

/**
 * The themes of the gallery's media detail screen.
 */
public final class GalleryThemes {

    public static final int MEDIA_DARK = R.style.GalleryDetailTheme_Dark;
    public static final int MEDIA_LIGHT = R.style.GalleryDetailTheme_Light;
}
