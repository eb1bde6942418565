package com.fenvaro.photos.gallery.data.bean

import android.net.Uri
import android.provider.MediaStore
import androidx.room.Entity

/**
 * A photo of the media database (table ImageItem).
 */
@Entity(tableName = "ImageItem")
open class ImageItem : MediaItem() {
    var orientation: Int = 0

    override fun collectionUri(): Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
}
