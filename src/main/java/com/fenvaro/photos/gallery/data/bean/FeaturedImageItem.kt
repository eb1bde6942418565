package com.fenvaro.photos.gallery.data.bean

import androidx.room.Entity

/**
 * A photo picked out for the memories of a year (table FeaturedImageItem).
 */
@Entity(tableName = "FeaturedImageItem")
class FeaturedImageItem : ImageItem() {
    var featuredYear: String? = null
}
