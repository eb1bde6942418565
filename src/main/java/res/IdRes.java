package res;

import photoeditor.plus.nuts.R;

/**
 * View ids read through the res package.
 */
public final class IdRes {
    public static final int background_apply = R.id.background_apply;
    public static final int background_cancel = R.id.background_cancel;
    public static final int background_empty = R.id.background_empty;
    public static final int background_list = R.id.background_list;
    public static final int background_root = R.id.background_root;
    public static final int background_title = R.id.background_title;
    public static final int blur_label = R.id.blur_label;
    public static final int blur_seek_bar = R.id.blur_seek_bar;
    public static final int cutout_root_layout = R.id.cutout_root_layout;
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
    public static final int download_progress = R.id.download_progress;
    public static final int fragment_container = R.id.fragment_container;
    public static final int gift_switch_view = R.id.gift_switch_view;
    public static final int iv_back = R.id.iv_back;
    public static final int iv_editor = R.id.iv_editor;
    public static final int rv_shop_background = R.id.rv_shop_background;
    public static final int rv_shop_mixed = R.id.rv_shop_mixed;
    public static final int rv_shop_stencil = R.id.rv_shop_stencil;
    public static final int shop_background = R.id.shop_background;
    public static final int shop_background_container = R.id.shop_background_container;
    public static final int shop_background_download = R.id.shop_background_download;
    public static final int shop_background_label = R.id.shop_background_label;
    public static final int shop_background_preview = R.id.shop_background_preview;
    public static final int shop_category_list = R.id.shop_category_list;
    public static final int shop_container = R.id.shop_container;
    public static final int shop_hot_list = R.id.shop_hot_list;
    public static final int shop_root = R.id.shop_root;
    public static final int shop_root_layout = R.id.shop_root_layout;
    public static final int shop_view_pager = R.id.shop_view_pager;
    public static final int show_container = R.id.show_container;
    public static final int show_root = R.id.show_root;
    public static final int splicing_back = R.id.splicing_back;
    public static final int splicing_background = R.id.splicing_background;
    public static final int splicing_container = R.id.splicing_container;
    public static final int splicing_content = R.id.splicing_content;
    public static final int splicing_title = R.id.splicing_title;
    public static final int splicing_toolbar = R.id.splicing_toolbar;
    public static final int stencil_container = R.id.stencil_container;
    public static final int stencil_download = R.id.stencil_download;
    public static final int stencil_label = R.id.stencil_label;
    public static final int stencil_preview = R.id.stencil_preview;
    public static final int tv_title = R.id.tv_title;
}
