/*
 * Holds the layout resource ids of the gallery's album, photo and detail screens.
 */
package res;

import photoeditor.plus.nuts.R;

/**
 * The layouts of the gallery's album, photo and detail screens.
 */
public final class LayoutResources {

    public static final int add_label_dialog_fragment = R.layout.add_label_dialog_fragment;
    public static final int fragmentTimeLocation = R.layout.fragment_time_location;
    public static final int fragment_album = R.layout.fragment_album;
    public static final int fragment_child_album = R.layout.fragment_child_album;
    public static final int fragment_photos = R.layout.fragment_photos;
    /**
     * fragment_private_detail loads the general gallery detail layout.
     */
    public static final int fragment_private_detail = R.layout.fragment_gallery_detail;
    /**
     * fragment_select_album loads the selectable album layout.
     */
    public static final int fragment_select_album = R.layout.fragment_selectable_album;
    /**
     * itemTimeLocation and item_time_location are the same layout.
     */
    public static final int itemTimeLocation = R.layout.item_time_location;
    public static final int item_time_location = R.layout.item_time_location;
    public static final int time_location_fragment = R.layout.time_location_fragment;
}
