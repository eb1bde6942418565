/*
 * Names the string-array resources that code in the res package reads, each field holding the
 * generated id; several names share one array.
 */
package res;

import photoeditor.plus.nuts.R;

/**
 * Array ids read through the res package.
 */
public final class ArrayRes {
    public static final int EDGE_COLORS = R.array.edge_values;
    public static final int background_colors = R.array.background_colors;
    public static final int background_titles = R.array.background_titles;
    /**
     * background_types and image_categories are the same array, as are stencil_types and
     * video_categories, so editing either array changes both names.
     */
    public static final int background_types = R.array.image_categories;
    public static final int image_categories = R.array.image_categories;
    public static final int shop_page_types = R.array.shop_page_types;
    public static final int shop_titles = R.array.shop_titles;
    public static final int stencil_types = R.array.video_categories;
    public static final int video_categories = R.array.video_categories;
}
