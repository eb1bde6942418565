/*
 * Holds the view ids of the gallery's album, photo and detail layouts, with several pairs of names
 * bound to one id.
 */
package res;

import photoeditor.plus.nuts.R;

/**
 * The views of the gallery's album, photo and detail screens.
 */
public final class IdResources {

    public static final int children_toolbar = R.id.children_toolbar;
    public static final int detail_add_label_input = R.id.detail_add_label_input;
    public static final int detail_private_container = R.id.detail_private_container;
    /**
     * fragmentContainer and fragment_container are the same id, as are galleryBannerAd and
     * gallery_bannerAd; either spelling finds the same view.
     */
    public static final int fragmentContainer = R.id.fragment_container;
    public static final int fragment_container = R.id.fragment_container;
    public static final int galleryBannerAd = R.id.gallery_bannerAd;
    public static final int gallery_bannerAd = R.id.gallery_bannerAd;
    /**
     * itemCount, itemCover and itemTitle equal tv_count, iv_cover and tv_title, so an item layout
     * must use those view ids for either name to work.
     */
    public static final int itemCount = R.id.tv_count;
    public static final int itemCover = R.id.iv_cover;
    public static final int itemTitle = R.id.tv_title;
    /**
     * ivGiftCover and iv_gift_cover are one id.
     */
    public static final int ivGiftCover = R.id.iv_gift_cover;
    public static final int iv_cover = R.id.iv_cover;
    public static final int iv_gift_cover = R.id.iv_gift_cover;
    public static final int label_cancel = R.id.label_cancel;
    public static final int label_done = R.id.label_done;
    public static final int location_more = R.id.location_more;
    public static final int menu_add_to_album = R.id.menu_add_to_album;
    public static final int menu_copy_to_album = R.id.menu_copy_to_album;
    public static final int menu_print = R.id.menu_print;
    public static final int menu_share = R.id.menu_share;
    public static final int menu_slideshow = R.id.menu_slideshow;
    /**
     * recyclerView reads the recycler_view id; rv_location and rv_time are separate lists.
     */
    public static final int recyclerView = R.id.recycler_view;
    public static final int rv_location = R.id.rv_location;
    public static final int rv_time = R.id.rv_time;
    public static final int search_container = R.id.search_container;
    public static final int select_top_bar = R.id.select_top_bar;
    public static final int time_more = R.id.time_more;
    public static final int toolbar = R.id.toolbar;
    public static final int tv_count = R.id.tv_count;
    public static final int tv_subtitle = R.id.tv_subtitle;
    public static final int tv_title = R.id.tv_title;
    public static final int tv_title_location_layout = R.id.tv_title_location_layout;
    public static final int tv_title_time_layout = R.id.tv_title_time_layout;
}
