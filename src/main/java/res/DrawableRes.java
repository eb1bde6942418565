package res;

import photoeditor.plus.nuts.R;

/**
 * Drawables read through the res package.
 */
public final class DrawableRes {
    public static final int shop_item_placeholder = R.drawable.shop_item_placeholder;
}
