package com.fenvaro.photos.gallery.simple.data

import androidx.lifecycle.y_2
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * A single object, so these holders are shared process-wide and outlive any one screen.
 */
object GalleryLiveData {
    val count = y_2<Int>()

    val mediaItems = y_2<List<MediaItem>>()

    val albumItems = y_2<List<MediaItem>>()

    val selectedCount = y_2<Int>()

    val selectedItems = y_2<List<MediaItem>>()


}
