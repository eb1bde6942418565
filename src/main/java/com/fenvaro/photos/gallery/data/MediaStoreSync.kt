package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Brings a media table in line with MediaStore: inserts the media MediaStore has and the table
 * lacks, and keeps in [removed] the rows whose media MediaStore no longer lists (rows of the
 * private album and the recycle bin stay, their files are elsewhere). [stored] adds the table's
 * rows to the list it is given.
 */
internal class MediaStoreSync<T : MediaItem>(
    private val stored: suspend (MutableList<MediaItem>) -> Boolean
) {
    val removed = ArrayList<MediaItem>()

    /** Returns the media inserted. */
    suspend fun process(query: MediaQuery<T>): List<T> {
        val inStore = query.queryMediaStore() ?: return emptyList()
        val rows = ArrayList<MediaItem>()
        stored(rows)
        val storedIds = rows.mapTo(HashSet()) { it.id }
        val storeIds = inStore.mapTo(HashSet()) { it.id }
        val inserted = inStore.filter { it.id !in storedIds }
        if (inserted.isNotEmpty()) {
            query.insert(inserted)
        }
        rows.filterTo(removed) { it.id !in storeIds && !it.isPrivate && !it.recycled }
        return inserted
    }
}
