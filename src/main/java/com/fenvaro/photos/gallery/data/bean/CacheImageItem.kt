package com.fenvaro.photos.gallery.data.bean

import androidx.room.Entity

/**
 * A photo of an album folder, cached by the album's bucket id (table CacheImageItem).
 */
@Entity(tableName = "CacheImageItem")
class CacheImageItem : ImageItem() {
    companion object {
        @JvmField
        val CREATOR = creator { CacheImageItem() }
    }
}
