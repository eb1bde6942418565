package com.fenvaro.photos.gallery.data.bean

/**
 * One row of a gallery list: a media item or a header that groups media items.
 */
abstract class GalleryItem
