/*
 * Models a video row of the media database, adding duration and resolution to the shared media
 * fields and passing both through a Parcel after the parent's fields.
 */
package com.fenvaro.photos.gallery.data.bean

import android.net.Uri
import android.os.Parcel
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

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeLong(duration)
        dest.writeString(resolution)
    }

    /**
     * Reads in the order writeToParcel writes: the parent's fields, then duration, then
     * resolution.
     */
    override fun readFrom(source: Parcel) {
        super.readFrom(source)
        duration = source.readLong()
        resolution = source.readString()
    }

    companion object {
        @JvmField
        val CREATOR = creator { VideoItem() }
    }
}
