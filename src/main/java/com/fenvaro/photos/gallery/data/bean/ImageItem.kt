/*
 * Adds an orientation column and ties uri to the images collection. In a parcel, orientation
 * follows the MediaItem fields, and subclasses append theirs after it.
 */
package com.fenvaro.photos.gallery.data.bean

import android.net.Uri
import android.os.Parcel
import android.provider.MediaStore
import androidx.room.Entity

/**
 * A photo of the media database (table ImageItem).
 */
@Entity(tableName = "ImageItem")
open class ImageItem : MediaItem() {
    /**
     * Read from MediaStore's orientation column; 0 when the column is absent or null.
     */
    var orientation: Int = 0

    override fun collectionUri(): Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(orientation)
    }

    override fun readFrom(source: Parcel) {
        super.readFrom(source)
        orientation = source.readInt()
    }

    companion object {
        @JvmField
        val CREATOR = creator { ImageItem() }
    }
}
