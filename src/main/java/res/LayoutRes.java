package res;

import photoeditor.plus.nuts.R;

/**
 * Layouts read through the res package.
 */
public final class LayoutRes {
    public static final int activity_sticker_show = R.layout.activity_sticker_show;
    public static final int fragment_background = R.layout.fragment_background;
    public static final int fragment_shop_cutout_background = R.layout.fragment_shop_cutout_background;
    public static final int item_shop_background = R.layout.item_shop_background;
    public static final int item_shop_stencil = R.layout.item_shop_stencil;
}
