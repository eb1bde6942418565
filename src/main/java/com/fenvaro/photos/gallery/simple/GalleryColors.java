package com.fenvaro.photos.gallery.simple;

import photoeditor.plus.nuts.R;

/**
 * The helper class to access the color resource IDs of gallery module.
 */
public final class GalleryColors {

    /**
     * Compile-time constants inlined into callers; a changed value needs them rebuilt.
     */
    public static final int galleryColorA = 2131099679;

    public static final int galleryColorB = 2131099908;

    public static final int galleryColorC = 2131099973;

    public static final int selectedTabText = R.color.gallery_accent;
    public static final int tabSelected = R.color.gallery_accent;
}
