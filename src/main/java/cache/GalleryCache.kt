package cache

import androidx.lifecycle.MutableLiveData
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * The gallery's memory cache, one per process: the media selected in the gallery.
 */
class GalleryCache private constructor() {
    val selectionItems = MutableLiveData<List<MediaItem>>(emptyList())

    fun clear() {
        selectionItems.value = emptyList()
    }

    companion object {
        private val instance = GalleryCache()

        fun getInstance(): GalleryCache = instance
    }
}
