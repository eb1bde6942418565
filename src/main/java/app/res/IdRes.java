/*
 * Holds view ids of photoeditor.plus.nuts.R as int constants for the app.res package. Many fields
 * take a name of their own rather than the id's, so a search by id name misses them.
 */
package app.res;

import photoeditor.plus.nuts.R;

/**
 * View ids read through the app.res package.
 */
public final class IdRes {
    public static final int adapter_text_style_line = R.id.adapter_text_style_line;
    public static final int adapter_text_style_main = R.id.adapter_text_style_main;
    public static final int adapter_text_style_title = R.id.adapter_text_style_title;
    public static final int backgroundCheck = R.id.backgroundCheck;
    /**
     * The check mark, container, lock icon and thumbnail of a background item read the
     * stroke_style_ ids. backgroundCheck, backgroundColorView and backgroundImage read ids of the
     * same names.
     */
    public static final int backgroundCheckMark = R.id.stroke_style_check;
    public static final int backgroundColorView = R.id.backgroundColorView;
    public static final int backgroundContainer = R.id.stroke_style_container;
    public static final int backgroundImage = R.id.backgroundImage;
    public static final int backgroundLockIcon = R.id.stroke_style_lock;
    public static final int backgroundThumbnail = R.id.stroke_style_image;
    public static final int bg_adapter_layer_close = R.id.bg_adapter_layer_close;
    public static final int bg_adapter_layer_eye = R.id.bg_adapter_layer_eye;
    public static final int bg_adapter_layer_icon = R.id.bg_adapter_layer_icon;
    public static final int bg_adapter_layer_text = R.id.bg_adapter_layer_text;
    /**
     * The category fields read shop_category_ ids; categorySubtitle reads shop_category_indicator.
     */
    public static final int categoryContainer = R.id.shop_category_container;
    public static final int categorySubtitle = R.id.shop_category_indicator;
    public static final int categoryTitle = R.id.shop_category_title;
    /**
     * The badge, container, detail, icon and label of a colour item read tool_ ids. Only the check
     * mark and swatch read color_ ids.
     */
    public static final int colorBadge = R.id.tool_badge;
    public static final int colorCheckMark = R.id.color_check;
    public static final int colorContainer = R.id.tool_container;
    public static final int colorDetail = R.id.tool_detail;
    public static final int colorIcon = R.id.tool_icon;
    public static final int colorLabel = R.id.tool_label;
    public static final int colorSwatch = R.id.color_swatch;
    public static final int ll_adapter_edge = R.id.ll_adapter_edge;
    /**
     * The media fields keep their id names unchanged.
     */
    public static final int mediaBadge = R.id.mediaBadge;
    public static final int mediaCheck = R.id.mediaCheck;
    public static final int mediaContainer = R.id.mediaContainer;
    public static final int mediaDownload = R.id.mediaDownload;
    public static final int mediaProgress = R.id.mediaProgress;
    public static final int mediaThumb = R.id.mediaThumb;
    /**
     * The stencil add button reads stencil_download, the image reads stencil_preview and the
     * progress reads download_progress. The textBackground fields read text_bg_ ids.
     */
    public static final int stencilAddButton = R.id.stencil_download;
    public static final int stencilContainer = R.id.stencil_container;
    public static final int stencilImage = R.id.stencil_preview;
    public static final int stencilLabel = R.id.stencil_label;
    public static final int stencilProgress = R.id.download_progress;
    public static final int textBackgroundContainer = R.id.text_bg_container;
    public static final int textBackgroundImage = R.id.text_bg_image;
    public static final int tv_adapter_edge_background = R.id.tv_adapter_edge_background;
    public static final int tv_adapter_edge_title = R.id.tv_adapter_edge_title;
}
