package res;

import photoeditor.plus.nuts.R;

/**
 * Dimensions read through the res package.
 */
public final class DimenRes {
    public static final int shop_item_radius = R.dimen.shop_item_radius;
}
