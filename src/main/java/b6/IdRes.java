/*
 * View ids of the shop activities' layouts, as constants, grouped by screen: the free-background
 * page, the poster page, the sticker-group shop and its detail screen. FRAGMENT_CONTAINER is the
 * poster page's container, and TITLE_VIEW is the free page's title.
 */
package b6;

import photoeditor.plus.nuts.R;

/**
 * View ids read through the b6 package.
 */
public final class IdRes {
    public static final int DETAIL_CONTAINER = R.id.shop_detail_container;
    public static final int DETAIL_ROOT_LAYOUT = R.id.shop_detail_root;
    public static final int FRAGMENT_CONTAINER = R.id.poster_container;
    public static final int FREE_BACK_BUTTON = R.id.free_back;
    public static final int FREE_CONTENT_LAYOUT = R.id.free_content;
    public static final int FREE_FRAGMENT_CONTAINER = R.id.free_container;
    public static final int POSTER_BACK_BUTTON = R.id.poster_back;
    public static final int POSTER_CONTENT_LAYOUT = R.id.poster_content;
    public static final int POSTER_TITLE_VIEW = R.id.poster_title;
    public static final int ROOT_LAYOUT = R.id.shop_page_root;
    public static final int SHOP_CONTAINER = R.id.shop_container;
    public static final int SHOP_ROOT_LAYOUT = R.id.shop_root_layout;
    public static final int TITLE_VIEW = R.id.free_title;
    public static final int VIEW_PAGER = R.id.shop_view_pager;
}
