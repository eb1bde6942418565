package com.fenvaro.photos.gallery.data.bean

/**
 * The media of one year (type 0) or one place (type 1), titled by the year or the place name.
 */
class TimeLocationItem(val type: Int, val title: String) {
    var mediaItems: List<MediaItem> = emptyList()

    val count: Int
        get() = mediaItems.size

    /** The newest item, whose thumbnail stands for the entry. */
    val cover: MediaItem?
        get() = mediaItems.firstOrNull()

    val imageCount: Int
        get() = mediaItems.count { it is ImageItem }

    val videoCount: Int
        get() = mediaItems.count { it is VideoItem }
}
