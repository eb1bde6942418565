/*
 * Runs repository work for an album screen in viewModelScope, so each job is cancelled when the
 * view model is cleared. Each call obtains the repository anew and does nothing when it reports
 * closed. Loaded children are published through mediaItems.
 */
package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.DataLoadListener
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.launch

class AlbumViewModel(application: Application) : BaseViewModel(application) {

    val mediaItems: MutableLiveData<List<MediaItem>> = MutableLiveData()

    fun deleteMediaForever(mUpdatedMediaItems: List<MediaItem>, listener: DataLoadListener?) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication<Application>())
            // When the repository is closed, the listener is never called.
            if (repository.isClosed()) return@launch
            repository.deleteMediaForever(mUpdatedMediaItems, listener)
        }
    }

    fun loadAlbumChildren(
        albumPath: String,
        mediaType: Int,
        fileSourceType: Int,
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication<Application>())
            if (repository.isClosed()) return@launch
            // Assigned through value rather than postValue; this works because viewModelScope
            // resumes on the main thread.
            mediaItems.value =
                repository.provideAlbumChildListByPath(
                    albumPath,
                    mediaType,
                    fileSourceType
                )
        }
    }

}
