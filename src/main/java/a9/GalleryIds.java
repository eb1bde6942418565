/*
 * Provides the gallery home's view ids as constants, each taken straight from R.id. Most ids
 * appear under two names, a camelCase and a snake_case spelling, which hold the same value; for
 * example, homeToolbar and home_toolbar are both R.id.home_toolbar. A few names differ from their
 * id: fullScreen reads R.id.menu_full_screen, and giftMenuItem and searchMenuItem read
 * R.id.gift_item and R.id.search_item.
 */
package a9;

import photoeditor.plus.nuts.R;

/**
 * The views of the gallery home.
 */
public final class GalleryIds {

    public static final int bottom_banner = R.id.bottom_banner;
    public static final int fullScreen = R.id.menu_full_screen;
    public static final int giftMenuItem = R.id.gift_item;
    public static final int gift_item = R.id.gift_item;
    public static final int homeContainer = R.id.home_container;
    public static final int homeRoot = R.id.home_root;
    public static final int homeTab = R.id.home_tab;
    public static final int homeToolbar = R.id.home_toolbar;
    public static final int home_container = R.id.home_container;
    public static final int home_root = R.id.home_root;
    public static final int home_tab = R.id.home_tab;
    public static final int home_toolbar = R.id.home_toolbar;
    public static final int pager = R.id.pager;
    public static final int searchContainer = R.id.search_container;
    public static final int searchMenuItem = R.id.search_item;
    public static final int search_container = R.id.search_container;
    public static final int search_item = R.id.search_item;
    public static final int selectTopBar = R.id.select_top_bar;
    public static final int select_top_bar = R.id.select_top_bar;
    public static final int tips_need_more_permission = R.id.tips_need_more_permission;
}
