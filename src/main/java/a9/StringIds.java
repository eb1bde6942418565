package a9;

import photoeditor.plus.nuts.R;

/**
 * The texts of the gallery home.
 */
public final class StringIds {

    public static final int firstTabTitle = R.string.gallery_tab_photos;
    public static final int secondTabTitle = R.string.gallery_tab_albums;
}
