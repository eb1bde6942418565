/*
 * Holds the drawable ids read through the res package, each field bound to the drawable of the
 * same name.
 */
package res;

import photoeditor.plus.nuts.R;

/**
 * Drawables read through the res package.
 */
public final class DrawableRes {
    /**
     * Three separate backgrounds for thumbnails, named for the first, middle and last cell; a
     * caller has to pick the right one for a cell's place.
     */
    public static final int bg_thumb_first = R.drawable.bg_thumb_first;
    public static final int bg_thumb_last = R.drawable.bg_thumb_last;
    public static final int bg_thumb_middle = R.drawable.bg_thumb_middle;
    /**
     * Icons for three background choices: none, absorb and stencil.
     */
    public static final int ic_background_absorb = R.drawable.ic_background_absorb;
    public static final int ic_background_none = R.drawable.ic_background_none;
    public static final int ic_background_stencil = R.drawable.ic_background_stencil;
    /**
     * Seven numbered palette icons (1 to 7) and a picker icon; the numbering lives only in the
     * resource names.
     */
    public static final int ic_color_palette_1 = R.drawable.ic_color_palette_1;
    public static final int ic_color_palette_2 = R.drawable.ic_color_palette_2;
    public static final int ic_color_palette_3 = R.drawable.ic_color_palette_3;
    public static final int ic_color_palette_4 = R.drawable.ic_color_palette_4;
    public static final int ic_color_palette_5 = R.drawable.ic_color_palette_5;
    public static final int ic_color_palette_6 = R.drawable.ic_color_palette_6;
    public static final int ic_color_palette_7 = R.drawable.ic_color_palette_7;
    public static final int ic_color_picker = R.drawable.ic_color_picker;
    /**
     * Six gradient icons, each named after its two colours.
     */
    public static final int ic_gradient_blue_green = R.drawable.ic_gradient_blue_green;
    public static final int ic_gradient_blue_magenta = R.drawable.ic_gradient_blue_magenta;
    public static final int ic_gradient_pink_orange = R.drawable.ic_gradient_pink_orange;
    public static final int ic_gradient_purple_blue = R.drawable.ic_gradient_purple_blue;
    public static final int ic_gradient_purple_pink = R.drawable.ic_gradient_purple_pink;
    public static final int ic_gradient_red_purple = R.drawable.ic_gradient_red_purple;
    /**
     * Shown in a shop cell before its image is loaded.
     */
    public static final int shop_item_placeholder = R.drawable.shop_item_placeholder;
}
