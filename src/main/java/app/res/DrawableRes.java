package app.res;

import photoeditor.plus.nuts.R;

/**
 * Drawables read through the app.res package.
 */
public final class DrawableRes {
    public static final int stencilPlaceholder = R.drawable.shop_item_placeholder;
}
