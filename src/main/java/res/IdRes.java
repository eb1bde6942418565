package res;

import photoeditor.plus.nuts.R;

/**
 * View ids read through the res package.
 */
public final class IdRes {
    public static final int CANCEL = R.id.color_popup_cancel;
    public static final int COLOR_PICKER = R.id.color_popup_picker;
    public static final int COLOR_WHEEL = R.id.color_popup_wheel;
    public static final int CONFIRM = R.id.color_popup_confirm;
    public static final int LEFT_BUTTON = R.id.edge_left_button;
    public static final int RECYCLER_VIEW = R.id.edge_recycler;
    public static final int RIGHT_BUTTON = R.id.edge_right_button;
    public static final int back_button = R.id.back_button;
    public static final int background_apply = R.id.background_apply;
    public static final int background_cancel = R.id.background_cancel;
    public static final int background_empty = R.id.background_empty;
    public static final int background_icon_container = R.id.background_icon_container;
    public static final int background_icon_image = R.id.background_icon_image;
    public static final int background_icon_label = R.id.background_icon_label;
    public static final int background_list = R.id.background_list;
    public static final int background_root = R.id.background_root;
    public static final int background_thumb_container = R.id.background_thumb_container;
    public static final int background_thumb_image = R.id.background_thumb_image;
    public static final int background_thumb_overlay = R.id.background_thumb_overlay;
    public static final int background_thumb_selected = R.id.background_thumb_selected;
    public static final int background_title = R.id.background_title;
    public static final int blur_label = R.id.blur_label;
    public static final int blur_seek_bar = R.id.blur_seek_bar;
    public static final int bottom_layout = R.id.bottom_layout;
    public static final int category_indicator = R.id.category_indicator;
    public static final int category_title = R.id.category_title;
    public static final int cutout_sticker_download = R.id.cutout_sticker_download;
    public static final int cutout_sticker_shop_fragment = R.id.cutout_sticker_shop_fragment;
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
    public static final int download_progress = R.id.download_progress;
    public static final int filterCancel = R.id.filter_cancel;
    public static final int filterConfirm = R.id.filter_confirm;
    public static final int filterItemList = R.id.filter_item_list;
    public static final int filterTitleList = R.id.filter_title_list;
    public static final int gift_switch_view = R.id.gift_switch_view;
    public static final int iv_close = R.id.iv_close;
    public static final int iv_preview = R.id.iv_preview;
    public static final int radio_photo_check = R.id.radio_photo_check;
    public static final int radio_photo_name = R.id.radio_photo_name;
    public static final int rv_shop_background = R.id.rv_shop_background;
    public static final int rv_shop_mixed = R.id.rv_shop_mixed;
    public static final int rv_shop_stencil = R.id.rv_shop_stencil;
    public static final int shop_background_container = R.id.shop_background_container;
    public static final int shop_background_download = R.id.shop_background_download;
    public static final int shop_background_label = R.id.shop_background_label;
    public static final int shop_background_preview = R.id.shop_background_preview;
    public static final int show_container = R.id.show_container;
    public static final int show_root = R.id.show_root;
    public static final int stencil_container = R.id.stencil_container;
    public static final int stencil_download = R.id.stencil_download;
    public static final int stencil_label = R.id.stencil_label;
    public static final int stencil_preview = R.id.stencil_preview;
    public static final int sticker_detail_back = R.id.sticker_detail_back;
    public static final int sticker_detail_download = R.id.sticker_detail_download;
    public static final int sticker_detail_download_progress = R.id.sticker_detail_download_progress;
    public static final int sticker_detail_subtitle = R.id.sticker_detail_subtitle;
    public static final int sticker_detail_title = R.id.sticker_detail_title;
    public static final int sticker_detail_use = R.id.sticker_detail_use;
    public static final int sticker_group_display = R.id.sticker_group_display;
    public static final int sticker_group_model = R.id.sticker_group_model;
    public static final int title_text = R.id.title_text;
    public static final int transparentCancel = R.id.transparent_cancel;
    public static final int transparentConfirm = R.id.transparent_confirm;
    public static final int transparentSeekBar = R.id.transparent_seek_bar;
    public static final int transparentValue = R.id.transparent_value;
    public static final int zoom_image_view = R.id.zoom_image_view;
    public static final int zoom_root_layout = R.id.zoom_root_layout;
}
