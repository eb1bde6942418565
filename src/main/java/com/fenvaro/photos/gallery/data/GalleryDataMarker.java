package com.fenvaro.photos.gallery.data;

/**
 * 空类。
 */
public final class GalleryDataMarker {
}
