package b6;

import photoeditor.plus.nuts.R;

/**
 * Layouts read through the b6 package.
 */
public final class LayoutRes {
    public static final int LAYOUT_SHOP_DETAIL = R.layout.activity_sticker_shop_detail;
}
