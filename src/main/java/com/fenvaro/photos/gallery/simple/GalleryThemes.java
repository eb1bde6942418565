package com.fenvaro.photos.gallery.simple;

import photoeditor.plus.nuts.R;

/**
 * The themes of the gallery's screens.
 */
public final class GalleryThemes {

    public static final int detailDark = R.style.GalleryDetailTheme_Dark;
    public static final int detailLight = R.style.GalleryDetailTheme_Light;
}
