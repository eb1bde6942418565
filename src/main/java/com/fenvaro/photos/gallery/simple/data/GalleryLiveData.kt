/*
 * Process-wide LiveData holders for gallery counts, media and album lists and the current
 * selection; each holds no value until something sets or posts one.
 */
package com.fenvaro.photos.gallery.simple.data

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem

object GalleryLiveData {
    val count = MutableLiveData<Int>()

    val mediaItems = MutableLiveData<List<MediaItem>>()

    val albumItems = MutableLiveData<List<MediaItem>>()

    val selectedCount = MutableLiveData<Int>()

    val selectedItems = MutableLiveData<List<MediaItem>>()


}
