/*
 * Loads albums and album contents from a shared gallery repository for a media-selection screen
 * and publishes them through LiveData for the UI to observe. Each loader launches in
 * viewModelScope, obtains the repository, and returns without updating anything if the repository
 * is closed. Album contents are filtered, prefixed with sample items and an optional camera slot,
 * padded with placeholders, and wrapped in a ListState. Move and copy report through the inherited
 * progressListener.
 */
package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import app.ui.util.PlaceholderInserter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.AdItem
import app.model.EmptyItem
import app.model.ImageItem2
import selection.SelectableItem
import sort.SortManager
import state.ListState
import util.AndroidVersion
import util.FileTypeUtils

class SelectViewModel(application: Application) : BaseViewModel(application) {
    private val childrenPages = MutableLiveData<ListState<GalleryItem>>()
    private val albumList = MutableLiveData<List<AlbumItem>>()
    private val mediaList = MutableLiveData<List<MediaItem>>()
    private val itemList = MutableLiveData<List<SelectableItem>>()

    fun getAlbumList(mediaType: Int) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            albumList.value = repository.provideSelectAlbumData(mediaType)
        }
    }

    override fun reloadAll() {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            // Only onReloadAll is moved to Dispatchers.IO; the other repository calls here run in
            // viewModelScope's own context.
            withContext(Dispatchers.IO) {
                repository.onReloadAll()
            }
        }
    }

    fun postItems(items: List<SelectableItem>) {
        itemList.value = items
    }
    fun move2NewAlbum(albumName: String, mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val result =
                repository.move2NewAlbum(albumName, mediaItems.toMutableList(), progressListener)
            // replaceMediaItems takes the first two entries of the move result, so the result must
            // have at least two entries or this line throws.
            repository.replaceMediaItems(result[0], result[1])
        }
    }
    fun copy2NewAlbum(albumName: String, mediaItems: List<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            repository.copy2NewAlbum(
                albumName,
                mediaItems.toMutableList(),
                progressListener
            )
        }
    }
    fun getAlbumData(
        albumMode: Int,
        mediaType: Int,
        supportMovies: Boolean,
        sortManager: SortManager?
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val list = repository.provideAlbumData(albumMode, mediaType, sortManager)
            val targetList = mutableListOf<AlbumItem>()
            // On scoped storage, an album is kept only if its path is non-null and FileTypeUtils
            // accepts that file. Albums without a path are dropped. On other versions every album
            // passes.
            if (AndroidVersion.isScopedStorage()) {
                list.forEach {
                    val path = it.path
                    if (path != null) {
                        val file =
                            File(path)
                        if (FileTypeUtils.isSupported(file, supportMovies)) {
                            targetList.add(it)
                        }
                    }
                }
            } else {
                targetList.addAll(list)
            }
            // albumListData returns albumList, so getAlbumList and getAlbumData publish to the
            // same LiveData, and whichever finishes last wins.
            albumListData.value = targetList
        }
    }

    val albumListData: MutableLiveData<List<AlbumItem>>
        get() = albumList

    val childrenData: MutableLiveData<ListState<GalleryItem>>
        get() = childrenPages

    fun itemListData(): MutableLiveData<List<SelectableItem>> {
        return itemList
    }

    val mediaListData: MutableLiveData<List<MediaItem>>
        get() = mediaList

    fun getSelectAlbumChildrenList(
        albumItem: AlbumItem?,
        mediaType: Int,
        stepLength: Int = 0,
        spanCount: Int,
        containCameraBtn: Boolean = false,
        sampleItems: List<ImageItem2> = emptyList(),
        filterOutGif: Boolean = false,
        isAddMoreItem: Boolean = false
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val children = repository.provideSelectAlbumChildren(
                albumItem, mediaType
            )
            // Videos must be longer than one second; GIFs are dropped when requested
            val filterList = children.filter {
                // A video lasting exactly 1000 ms is dropped and one of 1001 ms is kept. Any other
                // item is kept unless filterOutGif is set and its mimeType equals "image/gif".
                if (it is VideoItem) it.duration > 1000 else !filterOutGif || !TextUtils.equals(
                    it.mimeType,
                    "image/gif"
                )
            }
            val list = mutableListOf<GalleryItem>()
            list.addAll(filterList)
            if (sampleItems.isNotEmpty()) list.addAll(0, sampleItems)
            // Inserting at index 0 after the samples puts the camera slot first. For filtered [a,
            // b], samples [s], with a camera slot and an extra item, the list becomes [EmptyItem,
            // s, a, b, AdItem].
            if (containCameraBtn) list.add(0, EmptyItem())
            if (isAddMoreItem) list.add(AdItem())
            // An empty list skips placeholder insertion. In both branches the unpadded filterList
            // is passed as the last argument.
            val state = if (list.isEmpty()) {
                ListState(position = 0, targetTopOffset = 0, list, filterList)
            } else {
                // stepLength and spanCount only reach PlaceholderInserter. The stepLength default
                // of 0 is passed through unchanged.
                val newList = PlaceholderInserter.insertPlaceholders(list, stepLength, spanCount)
                ListState(position = 0, targetTopOffset = 0, newList, filterList)
            }
            childrenPages.value =state
        }
    }
}
