/*
 * Holds one fixed integer resource ID as a compile-time constant.
 */
package com.fenvaro.photos.gallery.data;

/**
 * 访问模块资源的便捷类。
 */
public final class GalleryDataResources {

    public static final int galleryDataIdA = 2131165591;

}
