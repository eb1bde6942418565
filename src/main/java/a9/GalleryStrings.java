package a9;

import photoeditor.plus.nuts.R;

/**
 * The tab titles of the gallery home.
 */
public final class GalleryStrings {

    public static final int albums = R.string.gallery_tab_albums;
    public static final int photos = R.string.gallery_tab_photos;
}
