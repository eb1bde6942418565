package com.fenvaro.photos.gallery.data.bean

import android.net.Uri
import android.provider.MediaStore
import androidx.room.Entity

/**
 * A video of the media database (table VideoItem).
 */
@Entity(tableName = "VideoItem")
open class VideoItem : MediaItem() {
    var duration: Long = 0

    var resolution: String? = null

    override fun collectionUri(): Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
}
