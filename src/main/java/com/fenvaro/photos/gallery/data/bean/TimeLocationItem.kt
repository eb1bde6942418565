package com.fenvaro.photos.gallery.data.bean

/**
 * The media of one year (type 0) or one place (type 1), titled by the year or the place name.
 */
class TimeLocationItem(val type: Int, val title: String) {
    var mediaItems: List<MediaItem> = emptyList()
}
