/*
 * Holds the string ids of the gallery's album screens: the albums tab title and the media count
 * formats.
 */
package res;

import photoeditor.plus.nuts.R;

/**
 * The texts of the gallery's album screens.
 */
public final class StringResources {

    /**
     * albums_title reads gallery_tab_albums.
     */
    public static final int albums_title = R.string.gallery_tab_albums;
    public static final int image_count = R.string.image_count;
    public static final int image_video_count = R.string.image_video_count;
    /**
     * itemCountFormat and media_count_format are the same gallery_media_count string.
     */
    public static final int itemCountFormat = R.string.gallery_media_count;
    public static final int media_count_format = R.string.gallery_media_count;
    public static final int shorter_than_100 = R.string.shorter_than_100;
    public static final int video_count = R.string.video_count;
}
