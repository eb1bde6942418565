package app.res;

import photoeditor.plus.nuts.R;

/**
 * Drawables read through the app.res package.
 */
public final class DrawableRes {
    public static final int categoryDefaultBackground = R.drawable.shop_category_default_bg;
    public static final int categorySelectedBackground = R.drawable.shop_category_selected_bg;
    public static final int categoryStyledBackground = R.drawable.shop_category_styled_bg;
    public static final int colorIconDefault = R.drawable.ic_color_icon_default;
    public static final int colorIconSelected = R.drawable.ic_color_icon_selected;
    public static final int placeholder = R.drawable.shop_item_placeholder;
    public static final int stencilPlaceholder = R.drawable.shop_item_placeholder;
}
