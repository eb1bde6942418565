package com.fenvaro.photos.gallery.data.bean

import androidx.room.Entity

/**
 * A video of an album folder, cached by the album's bucket id (table CacheVideoItem).
 */
@Entity(tableName = "CacheVideoItem")
class CacheVideoItem : VideoItem() {
    companion object {
        @JvmField
        val CREATOR = creator { CacheVideoItem() }
    }
}
