/*
 * Maps each gallery detail source to a theme resource for dark and light mode.
 */
package res;

import photoeditor.plus.nuts.R;

/**
 * The themes of the gallery's detail screens.
 */
public final class GalleryThemes {

    /**
     * Camera, file manager and media all read the same two styles, so changing one style changes
     * every source.
     */
    public static final int CAMERA_DARK = R.style.GalleryDetailTheme_Dark;
    public static final int CAMERA_LIGHT = R.style.GalleryDetailTheme_Light;
    public static final int FILE_MANAGER_DARK = R.style.GalleryDetailTheme_Dark;
    public static final int FILE_MANAGER_LIGHT = R.style.GalleryDetailTheme_Light;
    public static final int MEDIA_DARK = R.style.GalleryDetailTheme_Dark;
    public static final int MEDIA_LIGHT = R.style.GalleryDetailTheme_Light;
}
