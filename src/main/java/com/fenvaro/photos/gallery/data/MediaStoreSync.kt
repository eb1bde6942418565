package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Brings a media table in line with MediaStore: inserts the media MediaStore has and the table
 * lacks, and keeps in [removed] the rows whose media MediaStore no longer lists (rows of the
 * private album and the recycle bin stay, their files are elsewhere).
 */
internal class MediaStoreSync<T : MediaItem> {
    val removed = ArrayList<T>()

    /** Returns the media inserted. */
    fun process(query: MediaQuery<T>): List<T> {
        val inStore = query.queryMediaStore() ?: return emptyList()
        val stored = query.queryTable()
        val storedIds = stored.mapTo(HashSet()) { it.id }
        val storeIds = inStore.mapTo(HashSet()) { it.id }
        val inserted = inStore.filter { it.id !in storedIds }
        if (inserted.isNotEmpty()) {
            query.insert(inserted)
        }
        stored.filterTo(removed) { it.id !in storeIds && !it.isPrivate && !it.recycled }
        return inserted
    }
}
