package com.fenvaro.photos.gallery.data.bean

/**
 * One row of a gallery list: a media item or a header that groups media items.
 */
abstract class GalleryItem {
    /** When the row's media was taken (0 for rows without a date). */
    open val date: Long
        get() = 0

    /**
     * The day (mode 0), month (1) or year (any other mode) the row belongs to; null for rows
     * outside the timeline.
     */
    open fun getGroupKey(mode: Int = 0): String? = null
}
