package res;

import photoeditor.plus.nuts.R;

/**
 * The views of the gallery's album, photo and detail screens.
 */
public final class IdResources {

    public static final int children_toolbar = R.id.children_toolbar;
    public static final int detail_private_container = R.id.detail_private_container;
    public static final int gallery_bannerAd = R.id.gallery_bannerAd;
    public static final int iv_gift_cover = R.id.iv_gift_cover;
    public static final int menu_add_to_album = R.id.menu_add_to_album;
    public static final int menu_copy_to_album = R.id.menu_copy_to_album;
    public static final int menu_print = R.id.menu_print;
    public static final int menu_share = R.id.menu_share;
    public static final int menu_slideshow = R.id.menu_slideshow;
    public static final int search_container = R.id.search_container;
    public static final int select_top_bar = R.id.select_top_bar;
    public static final int tv_subtitle = R.id.tv_subtitle;
    public static final int tv_title = R.id.tv_title;
}
