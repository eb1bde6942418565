package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import listener.ItemChangeListener
import com.fenvaro.photos.gallery.data.SaveCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.launch

class SimpleDetailViewModel(application: Application) : AndroidViewModel(application) {
    val childrenLiveData = MutableLiveData<Pair<Int, List<MediaItem>>>()


    fun getAlbumChildrenListByPath(uri: Uri, albumPath: String?) {
        // This work is cancelled when the view model is cleared.
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            // A closed repository ends the call silently, so childrenLiveData keeps its last value
            // and observers see no update.
            if (repository.isClosed) {
                return@launch
            }
            // Assigning value is only allowed on the main thread; viewModelScope launches on the
            // main dispatcher, so observers get the result at once.
            childrenLiveData.value = repository.queryAlbumChildren(uri, albumPath)
        }
    }


    fun deleteMediaForever(mUpdatedMediaItems: List<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed) {
                return@launch
            }
            repository.deleteMedia(mUpdatedMediaItems, null)
        }
    }

    fun markMediaTrashed(mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            repository.markTrashed(mediaItems)
        }
    }


    fun saveCacheFileToMediaStore(mediaItem: MediaItem, savePath: String?, saveCallback: SaveCallback?) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            repository.saveToMediaStore(mediaItem, savePath, saveCallback)
        }
    }


    fun renameItem(item: MediaItem, newName: String, newPath: String, itemChangeListener: ItemChangeListener) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed) {
                return@launch
            }
            val media = repository.renameItem(item, newName, newPath)
            // The listener fires only when renameItem returns an item; a null result gives no
            // callback.
            media?.let { itemChangeListener.onItemChanged(it) }

        }
    }

}
