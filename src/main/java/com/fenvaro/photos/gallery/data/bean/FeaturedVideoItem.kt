package com.fenvaro.photos.gallery.data.bean

import androidx.room.Entity

/**
 * A video picked out for the memories of a year (table FeaturedVideoItem).
 */
@Entity(tableName = "FeaturedVideoItem")
class FeaturedVideoItem : VideoItem() {
    var featuredYear: String? = null
}
