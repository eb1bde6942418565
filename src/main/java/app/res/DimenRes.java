package app.res;

import photoeditor.plus.nuts.R;

/**
 * Dimensions read through the app.res package.
 */
public final class DimenRes {
    public static final int stencilCornerRadius = R.dimen.shop_item_radius;
}
