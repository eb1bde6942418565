package com.fenvaro.photos.gallery.data.bean

import android.net.Uri
import androidx.room.Entity
import java.io.File

/**
 * A video of an album folder, cached by the album's bucket id (table CacheVideoItem).
 */
@Entity(tableName = "CacheVideoItem")
class CacheVideoItem : VideoItem() {
    /** The file itself: MediaStore does not list the folder's files. */
    override fun uri(): Uri = Uri.fromFile(File(path ?: ""))

    companion object {
        @JvmField
        val CREATOR = creator { CacheVideoItem() }
    }
}
