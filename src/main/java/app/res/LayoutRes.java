package app.res;

import photoeditor.plus.nuts.R;

/**
 * Layouts read through the app.res package.
 */
public final class LayoutRes {
    public static final int itemBackground = R.layout.item_background;
    public static final int itemBackgroundMedia = R.layout.item_background_media;
    public static final int itemCategoryShape = R.layout.item_category_shape;
    public static final int itemShopStencil = R.layout.item_shop_stencil;
}
