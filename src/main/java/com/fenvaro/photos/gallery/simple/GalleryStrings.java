/*
 * Holds gallery resource IDs: two written as literal integers, two menu IDs from R.menu and four
 * string IDs from R.string.
 */
package com.fenvaro.photos.gallery.simple;

import photoeditor.plus.nuts.R;

/**
 * The helper class to access resource IDs of gallery module.
 */
public final class GalleryStrings {

    public static final int galleryStringA = 2131623937;

    public static final int galleryStringB = 2131623939;

    /**
     * These two fields read R.menu values under shorter names, so they identify menus, not
     * strings.
     */
    public static final int detail_more = R.menu.menu_cutout_detail_more;
    public static final int detail_more_other_source = R.menu.menu_cutout_detail_more_other_source;
    public static final int selectedCountFormat = R.string.selectedCountFormat;
    public static final int tabAll = R.string.tabAll;
    public static final int tabPhotos = R.string.tabPhotos;
    public static final int tabVideos = R.string.tabVideos;
}
