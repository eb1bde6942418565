/*
 * The shop category names repeat existing strings rather than having their own.
 */
package res;

import photoeditor.plus.nuts.R;

/**
 * Strings read through the res package.
 */
public final class StringRes {
    /**
     * applyFailed reads apply_failed.
     */
    public static final int applyFailed = R.string.apply_failed;
    public static final int default_absorb_color = R.string.default_absorb_color;
    public static final int download_complete = R.string.download_complete;
    public static final int editor_background = R.string.editor_background;
    public static final int editor_bubble = R.string.editor_bubble;
    public static final int editor_christmas = R.string.editor_christmas;
    public static final int editor_cinema = R.string.editor_cinema;
    public static final int editor_day_and_night = R.string.editor_day_and_night;
    public static final int editor_happy_new_year = R.string.editor_happy_new_year;
    public static final int editor_lens_flare = R.string.editor_lens_flare;
    public static final int editor_litter_photo_frame = R.string.editor_litter_photo_frame;
    public static final int editor_nature = R.string.editor_nature;
    public static final int editor_particles = R.string.editor_particles;
    public static final int editor_rain = R.string.editor_rain;
    public static final int editor_shop = R.string.editor_shop;
    public static final int editor_snow = R.string.editor_snow;
    public static final int editor_snowflake = R.string.editor_snowflake;
    public static final int halloween = R.string.halloween;
    public static final int love = R.string.love;
    /**
     * network_error and network_unavailable are one string; no_network is a separate string.
     */
    public static final int network_error = R.string.network_unavailable;
    public static final int network_unavailable = R.string.network_unavailable;
    public static final int no_network = R.string.no_network;
    public static final int preset = R.string.preset;
    /**
     * shop_category_1 through shop_category_17 map numbers to titles. Only number 1 reads the
     * cloud_tag_hot string; 2 to 14 read editor_* strings and 15 to 17 read halloween, preset and
     * love. The fields are sorted as text, so 10 to 17 sit between 1 and 2.
     */
    public static final int shop_category_1 = R.string.cloud_tag_hot;
    public static final int shop_category_10 = R.string.editor_happy_new_year;
    public static final int shop_category_11 = R.string.editor_rain;
    public static final int shop_category_12 = R.string.editor_snowflake;
    public static final int shop_category_13 = R.string.editor_christmas;
    public static final int shop_category_14 = R.string.editor_shop;
    public static final int shop_category_15 = R.string.halloween;
    public static final int shop_category_16 = R.string.preset;
    public static final int shop_category_17 = R.string.love;
    public static final int shop_category_2 = R.string.editor_cinema;
    public static final int shop_category_3 = R.string.editor_litter_photo_frame;
    public static final int shop_category_4 = R.string.editor_day_and_night;
    public static final int shop_category_5 = R.string.editor_nature;
    public static final int shop_category_6 = R.string.editor_particles;
    public static final int shop_category_7 = R.string.editor_snow;
    public static final int shop_category_8 = R.string.editor_bubble;
    public static final int shop_category_9 = R.string.editor_lens_flare;
    /**
     * shop_category_title_N repeats the shop_category_N mapping for every N. For example, both
     * shop_category_3 and shop_category_title_3 read editor_litter_photo_frame, so a change to one
     * numbering has to be made in both blocks.
     */
    public static final int shop_category_title_1 = R.string.cloud_tag_hot;
    public static final int shop_category_title_10 = R.string.editor_happy_new_year;
    public static final int shop_category_title_11 = R.string.editor_rain;
    public static final int shop_category_title_12 = R.string.editor_snowflake;
    public static final int shop_category_title_13 = R.string.editor_christmas;
    public static final int shop_category_title_14 = R.string.editor_shop;
    public static final int shop_category_title_15 = R.string.halloween;
    public static final int shop_category_title_16 = R.string.preset;
    public static final int shop_category_title_17 = R.string.love;
    public static final int shop_category_title_2 = R.string.editor_cinema;
    public static final int shop_category_title_3 = R.string.editor_litter_photo_frame;
    public static final int shop_category_title_4 = R.string.editor_day_and_night;
    public static final int shop_category_title_5 = R.string.editor_nature;
    public static final int shop_category_title_6 = R.string.editor_particles;
    public static final int shop_category_title_7 = R.string.editor_snow;
    public static final int shop_category_title_8 = R.string.editor_bubble;
    public static final int shop_category_title_9 = R.string.editor_lens_flare;
}
