/*
 * Names the gallery's layout resources as int constants, and several of these names point to the
 * same layout file.
 */
package com.fenvaro.photos.gallery.simple;

import photoeditor.plus.nuts.R;

/**
 * The layouts of the gallery module.
 */
public final class GalleryLayouts {

    public static final int activityDetail = R.layout.activity_detail;
    public static final int ad_item = R.layout.ad_item;
    /**
     * date_item points to the video row layout, as item_video and video_item do, so a change to
     * that layout affects all three.
     */
    public static final int date_item = R.layout.item_video;
    public static final int detailItem = R.layout.item_detail;
    /**
     * detailLayout is the select-detail fragment layout, not the layout that fragment_detail
     * names.
     */
    public static final int detailLayout = R.layout.fragment_select_detail;
    public static final int fragmentSelectAlbum = R.layout.fragment_select_album;
    public static final int fragment_cutout_detail = R.layout.fragment_cutout_detail;
    public static final int fragment_detail = R.layout.fragment_detail;
    public static final int fragment_select_list = R.layout.fragment_select_list;
    public static final int header_item = R.layout.header_item;
    /**
     * image_item, item_image and media_item all point to the same image row layout.
     */
    public static final int image_item = R.layout.item_image;
    public static final int item_image = R.layout.item_image;
    public static final int item_image_grid = R.layout.item_image_grid;
    public static final int item_placeholder = R.layout.item_placeholder;
    public static final int item_video = R.layout.item_video;
    public static final int item_video_grid = R.layout.item_video_grid;
    public static final int media_item = R.layout.item_image;
    /**
     * pickerLayout and fragment_select_list name the same layout.
     */
    public static final int pickerLayout = R.layout.fragment_select_list;
    public static final int selectable_item = R.layout.selectable_item;
    public static final int selected_item = R.layout.item_selected_media;
    public static final int video_item = R.layout.item_video;
}
