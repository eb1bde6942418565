/*
 * Holds attribute resource IDs as static final ints. Three are written as literals and five are
 * read from R.attr under the same names.
 */
package com.fenvaro.photos.gallery.simple;

import photoeditor.plus.nuts.R;

/**
 * The helper class to access the attribute resource IDs of gallery module.
 */
public final class GalleryAttrs {

    /**
     * These three are written as literals rather than read from R, so regenerating R leaves them
     * unchanged.
     */
    public static final int galleryAttrA = 2130969006;

    public static final int galleryAttrB = 2130969810;

    public static final int galleryAttrC = 2130969939;

    public static final int maskBackgroundColor = R.attr.maskBackgroundColor;
    public static final int pagerBackground = R.attr.pagerBackground;
    public static final int rootBackground = R.attr.rootBackground;
    public static final int statusBarColor = R.attr.statusBarColor;
    public static final int systemBarColor = R.attr.systemBarColor;
}
