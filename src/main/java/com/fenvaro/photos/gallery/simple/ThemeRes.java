package com.fenvaro.photos.gallery.simple;

import photoeditor.plus.nuts.R;

/**
 * The themes of the camera album's and the cutout album's detail screens.
 */
public final class ThemeRes {

    public static final int CUTOUT_DARK = R.style.GalleryDetailTheme_Dark;
    public static final int CUTOUT_LIGHT = R.style.GalleryDetailTheme_Light;
    public static final int DARK = R.style.GalleryDetailTheme_Dark;
    public static final int LIGHT = R.style.GalleryDetailTheme_Light;
}
