/*
 * Layout resource ids of the four shop activities, as constants: free background, poster shop,
 * sticker-group shop and shop detail.
 */
package b6;

import photoeditor.plus.nuts.R;

/**
 * Layouts read through the b6 package.
 */
public final class LayoutRes {
    public static final int LAYOUT_FREE_BACKGROUND = R.layout.activity_free_background;
    public static final int LAYOUT_POSTER_SHOP = R.layout.activity_poster_shop;
    public static final int LAYOUT_SHOP = R.layout.activity_sticker_group_shop;
    public static final int LAYOUT_SHOP_DETAIL = R.layout.activity_sticker_shop_detail;
}
