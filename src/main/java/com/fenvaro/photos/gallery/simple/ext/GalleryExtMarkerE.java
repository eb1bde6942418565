package com.fenvaro.photos.gallery.simple.ext;

/**
 * 空类。
 */
public final class GalleryExtMarkerE {
}
