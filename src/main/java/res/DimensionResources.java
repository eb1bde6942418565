package res;

import photoeditor.plus.nuts.R;

/**
 * The spacing of the time and place album grid.
 */
public final class DimensionResources {

    public static final int horizontalPadding = R.dimen.gallery_dimen_area_padding;
    public static final int itemSpacing = R.dimen.gallery_dimen_item_spacing;
    public static final int verticalPadding = R.dimen.gallery_dimen_item_margin;
}
