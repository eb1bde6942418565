/*
 * Holds dimension resource ids of photoeditor.plus.nuts.R as int constants. cornerRadius,
 * previewSize and thumbSize read the background_ dimensions, and stencilCornerRadius reads
 * shop_item_radius.
 */
package app.res;

import photoeditor.plus.nuts.R;

/**
 * Dimensions read through the app.res package.
 */
public final class DimenRes {
    public static final int colorCircleRadius = R.dimen.color_circle_radius;
    public static final int colorCornerRadius = R.dimen.color_corner_radius;
    public static final int cornerRadius = R.dimen.background_corner_radius;
    public static final int previewSize = R.dimen.background_preview_size;
    public static final int stencilCornerRadius = R.dimen.shop_item_radius;
    public static final int thumbSize = R.dimen.background_thumb_size;
}
