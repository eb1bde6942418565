package com.fenvaro.photos.gallery.common.lib.viewmodel

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Writes the changed media items to the media database and memory, off the main thread. */
suspend fun updateMediaItemsJob(mediaItems: MutableList<MediaItem>, viewModel: GalleryViewModel) {
    val repository = GalleryRepository.obtain(viewModel.getApplication())
    withContext(Dispatchers.IO) {
        repository.updateMediaItems(mediaItems)
    }
}
