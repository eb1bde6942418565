package com.fenvaro.photos.gallery.simple;

import photoeditor.plus.nuts.R;

/**
 * The pictures the gallery's detail pages show: the mark of a picked item and the image shown
 * while (or when) a preview cannot load.
 */
public final class BackgroundFragment {

    public static final int defaultImage = R.drawable.gallery_default_image;
    public static final int selectedIcon = R.drawable.gallery_selected_icon;
}
