/*
 * Holds the layout resource ids read through the res package; some field names differ from the
 * layout file they load.
 */
package res;

import photoeditor.plus.nuts.R;

/**
 * Layouts read through the res package.
 */
public final class LayoutRes {
    /**
     * Upper-case names bind to the same kind of layout ids as the lower-case ones; the case
     * carries no meaning.
     */
    public static final int COLOR_POPUP = R.layout.color_popup;
    public static final int FRAGMENT_EDGE = R.layout.fragment_edge;
    /**
     * activity_shop loads activity_shop_background, not a layout called activity_shop.
     */
    public static final int activity_shop = R.layout.activity_shop_background;
    public static final int activity_shop_cutout = R.layout.activity_shop_cutout;
    /**
     * activity_shop_sticker and activity_sticker_shop are two different layouts despite the
     * similar names.
     */
    public static final int activity_shop_sticker = R.layout.activity_shop_sticker;
    public static final int activity_splicing_shop = R.layout.activity_splicing_shop;
    public static final int activity_sticker_shop = R.layout.activity_sticker_shop;
    public static final int activity_sticker_show = R.layout.activity_sticker_show;
    public static final int activity_zoom_image = R.layout.activity_zoom_image;
    /**
     * The camel-case fragment names map to fragment_filter and fragment_transparent.
     */
    public static final int fragmentFilter = R.layout.fragment_filter;
    public static final int fragmentTransparent = R.layout.fragment_transparent;
    public static final int fragment_background = R.layout.fragment_background;
    public static final int fragment_shop = R.layout.fragment_shop;
    public static final int fragment_shop_cutout_background = R.layout.fragment_shop_cutout_background;
    public static final int fragment_shop_hot_background = R.layout.fragment_shop_hot_background;
    /**
     * fragment_sticker_detail loads the sticker group download layout.
     */
    public static final int fragment_sticker_detail = R.layout.fragment_sticker_group_download;
    public static final int item_background_icon = R.layout.item_background_icon;
    public static final int item_background_thumb = R.layout.item_background_thumb;
    public static final int item_cutout_shape_category = R.layout.item_cutout_shape_category;
    public static final int item_radio_id_photo = R.layout.item_radio_id_photo;
    public static final int item_shop_background = R.layout.item_shop_background;
    public static final int item_shop_stencil = R.layout.item_shop_stencil;
}
