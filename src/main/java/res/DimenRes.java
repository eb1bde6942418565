/*
 * Holds the dimension resource ids read through the res package, one field per dimension.
 */
package res;

import photoeditor.plus.nuts.R;

/**
 * Dimension ids read through the res package.
 */
public final class DimenRes {
    public static final int defaultTextSize = R.dimen.defaultTextSize;
    /**
     * The field named for a size reads the filter_image_radius resource.
     */
    public static final int filterImageSize = R.dimen.filter_image_radius;
    public static final int labelHeight = R.dimen.labelHeight;
    public static final int labelWidth = R.dimen.labelWidth;
    public static final int lineBreakPadding = R.dimen.lineBreakPadding;
    public static final int shop_item_radius = R.dimen.shop_item_radius;
    public static final int zoom_top_margin = R.dimen.zoom_top_margin;
}
