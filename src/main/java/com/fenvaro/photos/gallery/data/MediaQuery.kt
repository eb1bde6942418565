package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * One kind of media, photos or videos: how MediaStore lists it (null when MediaStore cannot be
 * read) and its table in the media database.
 */
internal class MediaQuery<T : MediaItem>(
    val queryMediaStore: () -> List<T>?,
    val queryTable: () -> List<T>,
    val insert: (List<T>) -> Unit,
    val update: (T) -> Unit
) {
    /** Adds every row of the table to into and returns it. */
    fun queryAll(into: MutableList<T>): MutableList<T> {
        into.addAll(queryTable())
        return into
    }
}
