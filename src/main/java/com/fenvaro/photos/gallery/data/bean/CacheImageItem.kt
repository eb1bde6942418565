package com.fenvaro.photos.gallery.data.bean

import android.net.Uri
import androidx.room.Entity
import java.io.File

/**
 * A photo of an album folder, cached by the album's bucket id (table CacheImageItem).
 */
@Entity(tableName = "CacheImageItem")
class CacheImageItem : ImageItem() {
    /** The file itself: MediaStore does not list the folder's files. */
    override fun uri(): Uri = Uri.fromFile(File(path ?: ""))

    companion object {
        @JvmField
        val CREATOR = creator { CacheImageItem() }
    }
}
