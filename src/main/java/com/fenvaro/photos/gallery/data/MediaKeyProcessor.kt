package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Gives the rows of a media table that lack them the date keys the timeline groups by (rows
 * stored before the database had those columns).
 */
internal class MediaKeyProcessor<T : MediaItem>(private val query: MediaQuery<T>) {

    fun process(items: List<T>): List<T> {
        for (item in items) {
            if (item.mediaDay == null) {
                MediaRepository.fillDateKeys(item)
                query.update(item)
            }
        }
        return items
    }

    fun process(query: MediaQuery<T>): List<T> = process(query.queryTable())

    fun refresh() {
        process(query)
    }
}
