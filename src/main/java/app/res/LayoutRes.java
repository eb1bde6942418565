/*
 * Holds layout ids of photoeditor.plus.nuts.R as int constants. The first three keep the resource
 * names, while the item constants use names of their own.
 */
package app.res;

import photoeditor.plus.nuts.R;

/**
 * Layouts read through the app.res package.
 */
public final class LayoutRes {
    public static final int adapter_edge = R.layout.adapter_edge;
    public static final int adapter_layer = R.layout.adapter_layer;
    public static final int adapter_text_style_title = R.layout.adapter_text_style_title;
    public static final int itemBackground = R.layout.item_background;
    public static final int itemBackgroundMedia = R.layout.item_background_media;
    /**
     * Here the resource names differ from the fields: itemCategoryShape reads item_shop_category,
     * itemColor reads item_color_swatch and itemTool reads item_editor_tool.
     */
    public static final int itemCategoryShape = R.layout.item_shop_category;
    public static final int itemColor = R.layout.item_color_swatch;
    public static final int itemColorCircle = R.layout.item_color_circle;
    public static final int itemShopStencil = R.layout.item_shop_stencil;
    public static final int itemStrokeStyle = R.layout.item_stroke_style;
    public static final int itemTextBackground = R.layout.item_text_background;
    public static final int itemTool = R.layout.item_editor_tool;
}
