package res;

import photoeditor.plus.nuts.R;

/**
 * The layouts of the gallery's album, photo and detail screens.
 */
public final class LayoutResources {

    public static final int fragment_album = R.layout.fragment_album;
    public static final int fragment_child_album = R.layout.fragment_child_album;
    public static final int fragment_photos = R.layout.fragment_photos;
    public static final int fragment_private_detail = R.layout.fragment_gallery_detail;
}
