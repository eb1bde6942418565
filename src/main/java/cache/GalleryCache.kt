package cache

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.selection.SelectionItem

/**
 * The gallery's memory cache, one per process: the native ads that the ad slots of the timeline
 * show.
 */
class GalleryCache private constructor() {
    val selectionItems = MutableLiveData<List<SelectionItem>>(emptyList())

    /**
     * Native ads come from the ad network, which this build does not have (see the AdsHelper
     * stand-in), so there are none to load and the slots stay empty.
     */
    fun prepare(context: Context) {
    }

    fun clear() {
        selectionItems.value = emptyList()
    }

    companion object {
        private val instance = GalleryCache()

        fun getInstance(): GalleryCache = instance
    }
}
