package com.fenvaro.photos.gallery.simple;

import photoeditor.plus.nuts.R;

/**
 * The texts of the cutout album's detail screen.
 */
public final class GalleryTexts {

    public static final int save_failed = R.string.gallery_save_failed;
    public static final int save_success = R.string.gallery_save_success;
}
