package app.res;

import photoeditor.plus.nuts.R;

/**
 * Colour ids read through the app.res package.
 */
public final class ColorRes {
    public static final int categorySelectedTextDark = R.color.background_light;
    public static final int categorySelectedTextLight = R.color.shop_accent;
    public static final int categoryTextNormal = R.color.shop_category_text_normal;
    public static final int categoryTextStyled = R.color.shop_category_text_styled;
}
