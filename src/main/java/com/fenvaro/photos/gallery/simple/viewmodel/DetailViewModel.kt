/*
 * Connects the detail screen to GalleryRepository. Each method launches a coroutine in
 * viewModelScope and obtains the repository for the application. Results come back either through
 * childrenLiveData or through a callback the caller supplies. The load methods preload the
 * repository's data before asking for a list. Most methods stop early when the repository reports
 * it is closed, so observers may then get nothing.
 */
package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import listener.ItemChangeListener
import com.fenvaro.photos.gallery.data.SaveCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.launch

class DetailViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Each load replaces the whole pair at once; the Int comes straight from the repository call
     * that built the list.
     */
    val childrenLiveData = MutableLiveData<Pair<Int, List<MediaItem>>>()


    /**
     * With an album path the camera album's children are listed. Otherwise the uri is handled like
     * a view request, with its MIME type taken from the content resolver, or an empty string when
     * the resolver returns null.
     */
    fun loadAlbumChildren(uri: Uri, albumPath: String?) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) {
                return@launch
            }
            // A screen started from outside the gallery may come before the media were loaded.
            repository.preloadData(null)
            childrenLiveData.value = if (albumPath != null) {
                repository.provideCameraAlbumChildList(uri, albumPath)
            } else {
                repository.provideActionViewList(uri, getApplication<Application>().contentResolver.getType(uri) ?: "")
            }
        }
    }

    /** The media of the uri's folder, for the system's "view" request (type is the intent's). */
    fun loadUri(uri: Uri, type: String?) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) {
                return@launch
            }
            repository.preloadData(null)
            childrenLiveData.value = repository.provideActionViewList(uri, type ?: "")
        }
    }


    /**
     * Nothing is reported back here, because the repository gets a null callback.
     */
    fun deleteMediaForever(mUpdatedMediaItems: List<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) {
                return@launch
            }
            repository.deleteMediaForever(mUpdatedMediaItems, null)
        }
    }

    /**
     * This is fire-and-forget: the caller receives no result.
     */
    fun markMediaTrashed(mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            repository.markMediaTrashed(mediaItems)
        }
    }


    fun saveMediaItem(mediaItem: MediaItem, savePath: String?, saveCallback: SaveCallback?) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            // Without a save path the copy goes to the shared Pictures folder.
            val path = savePath
                ?: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
            repository.saveCacheFileToGallery(mediaItem, path, saveCallback)
        }
    }


    fun renameMedia(item: MediaItem, newName: String, newPath: String, itemChangeListener: ItemChangeListener) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) {
                return@launch
            }
            // When renameItem returns null, the listener is not called at all.
            val media = repository.renameItem(item, newName, newPath)
            media?.let { itemChangeListener.onItemChanged(it) }

        }
    }

}
