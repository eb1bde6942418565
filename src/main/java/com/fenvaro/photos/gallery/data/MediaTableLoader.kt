package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Reads all rows of a media table.
 */
internal object MediaTableLoader {
    fun <T : MediaItem> process(query: MediaQuery<T>): List<T> = query.queryTable()
}
