/*
 * Adds featuredYear to a photo and carries it through a parcel. It is written and read after
 * everything ImageItem handles, and CREATOR builds a FeaturedImageItem so readFrom restores the
 * whole item.
 */
package com.fenvaro.photos.gallery.data.bean

import android.os.Parcel
import androidx.room.Entity

/**
 * A photo picked out for the memories of a year (table FeaturedImageItem).
 */
@Entity(tableName = "FeaturedImageItem")
class FeaturedImageItem : ImageItem() {
    var featuredYear: String? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(featuredYear)
    }

    /**
     * Must read in the same order writeToParcel wrote.
     */
    override fun readFrom(source: Parcel) {
        super.readFrom(source)
        featuredYear = source.readString()
    }

    companion object {
        @JvmField
        val CREATOR = creator { FeaturedImageItem() }
    }
}
