/*
 * Holds drawable resource ids of photoeditor.plus.nuts.R as int constants. Most names are
 * camelCase forms of the resource names, while edge_item_normal, edge_item_selected and
 * layer_placeholder keep them unchanged.
 */
package app.res;

import photoeditor.plus.nuts.R;

/**
 * Drawables read through the app.res package.
 */
public final class DrawableRes {
    public static final int categoryDefaultBackground = R.drawable.category_default_bg;
    public static final int categorySelectedBackground = R.drawable.category_selected_bg;
    public static final int categoryStyledBackground = R.drawable.category_styled_bg;
    public static final int colorDefaultSwatch = R.drawable.color_default_swatch;
    public static final int colorFirstSwatch = R.drawable.color_first_swatch;
    public static final int colorIconDefault = R.drawable.ic_color_icon_default;
    public static final int colorIconSelected = R.drawable.ic_color_icon_selected;
    public static final int edge_item_normal = R.drawable.edge_item_normal;
    public static final int edge_item_selected = R.drawable.edge_item_selected;
    public static final int layer_placeholder = R.drawable.layer_placeholder;
    /**
     * placeholder and stencilPlaceholder both read shop_item_placeholder, so they hold the same id
     * and can't be told apart by value.
     */
    public static final int placeholder = R.drawable.shop_item_placeholder;
    public static final int stencilPlaceholder = R.drawable.shop_item_placeholder;
}
