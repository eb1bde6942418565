package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Gives the rows of a media table that lack one of the date keys the timeline groups by (the
 * day, month or year key; rows stored before the database had those columns) their date keys.
 */
internal class MediaKeyProcessor<T : MediaItem>(
    private val query: MediaQuery<T>,
    private val key: (MediaItem) -> String? = { it.mediaDay }
) {

    /** Fills and stores the date keys of the items that lack this processor's key. */
    fun sync(items: List<T>) {
        for (item in items) {
            if (key(item) == null) {
                MediaRepository.fillDateKeys(item)
                query.update(item)
            }
        }
    }

    fun process(items: List<T>): List<T> {
        sync(items)
        return items
    }
}
