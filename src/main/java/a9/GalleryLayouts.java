/*
 * Names the gallery home's layouts, with several names sharing one layout. activityFileManagerHome
 * and activityLibCameraHome both give activity_lib_camera_home, and detail and fragmentSlideShow
 * both give fragment_gallery_detail.
 */
package a9;

import photoeditor.plus.nuts.R;

/**
 * The layouts of the gallery home.
 */
public final class GalleryLayouts {

    public static final int activityFileManagerHome = R.layout.activity_lib_camera_home;
    public static final int activityLibCameraHome = R.layout.activity_lib_camera_home;
    public static final int detail = R.layout.fragment_gallery_detail;
    public static final int fragmentFileManagerHome = R.layout.fragment_file_manager_home;
    public static final int fragmentSlideShow = R.layout.fragment_gallery_detail;
    public static final int fragment_home = R.layout.fragment_file_manager_home;
}
