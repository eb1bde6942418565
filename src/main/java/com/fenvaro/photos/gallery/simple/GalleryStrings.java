package com.fenvaro.photos.gallery.simple;

/**
 * The helper class to access resource IDs of gallery module.
 */
public final class GalleryStrings {

    /**
     * Compile-time constants inlined into callers; a changed value needs them rebuilt.
     */
    public static final int galleryStringA = 2131623937;

    public static final int galleryStringB = 2131623939;
}
