package com.fenvaro.photos.gallery.common.lib.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.DataLoadListener
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.launch

/**
 * The gallery detail screens' data: favourites toggled on the items shown, items the user removes
 * (to the recycle bin; on Android 11 and later the system trashes them once the user agreed), and
 * media that another screen (the editor) saved and handed back.
 */
class GalleryDetailViewModel(application: Application) : GalleryViewModel(application) {

    /** Makes the items favourites, or no longer favourites when the first one is. */
    fun add2Favorite(mediaItems: List<MediaItem>, listener: DataLoadListener?) {
        if (mediaItems.isEmpty()) return
        add2Favorite(mediaItems, !mediaItems.first().favorite, listener)
    }

    /** The system moved the items to its trash with the user's consent. */
    fun handleGrantedItems(mediaItems: List<MediaItem>) {
        markMediaTrashed(mediaItems.toMutableList())
    }

    /** Moves the items to the recycle bin. */
    fun handleItems(mediaItems: List<MediaItem>) {
        moveMediaToTrash(mediaItems.toMutableList())
    }

    /** The media at uri, saved by another screen, joins the gallery's media. */
    fun handleResultUri(uri: Uri) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            repository.getMediaItemByUri(uri)?.let { repository.cacheMediaItems(listOf(it)) }
        }
    }
}
