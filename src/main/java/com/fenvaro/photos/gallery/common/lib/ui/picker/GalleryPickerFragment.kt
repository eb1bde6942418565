/*
 * Shows one album's media as a selectable grid, loaded through the SelectViewModel shared at
 * activity scope. showAlbum stores the album and sort mode and calls updateData, which asks the
 * view model for that album's children at the current column count. observeData then receives the
 * ListState, toggles the empty view, keeps its media list in selectedItems3 and submits the
 * display items to the adapter. Selection mode is always on and long-press is off, and the
 * selection count and list published to GalleryLiveData are taken from selectedItems3. create sets
 * maxSelectCount, sortMode and albumItem, and onSaveInstanceState and restoreExtraState carry them
 * across recreation.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import app.adapter2.MediaAdapter as BaseMediaAdapter
import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.fenvaro.photos.gallery.data.GalleryOptions
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import listener.DecorationConfig
import app.gallery.adapter.MediaAdapter
import state.ListState

class GalleryPickerFragment : BaseMediaFragment() {
    private val viewModel: SelectViewModel by activityViewModels()

    private var albumItem: AlbumItem? = null
    /**
     * Default limit; a value of 1 makes selectionCallback report single selection to the adapter.
     */
    private var maxSelectCount: Int = 9
    private var sortMode = 1
    /**
     * Media list from the latest ListState; updateSelectedData publishes it whole and
     * postSelectedCount searches it.
     */
    private var selectedItems3 = emptyList<MediaItem>()

    // Single selection when only one item may be picked
    private val selectionCallback = object : DecorationConfig {

        override fun onSelectionCleared() {
        }

        override fun isSingleSelect() = maxSelectCount == 1
    }

    override fun getLayoutResId() = GalleryLayouts.pickerLayout

    override fun createAdapter(): BaseMediaAdapter {
        return MediaAdapter(
            layoutInflater = layoutInflater,
            mediaHolderListener = holderListener,
            differListener = diffCallback,
            itemListener = selectionCallback
        )
    }

    override fun updateData() {
        viewModel.getSelectAlbumChildrenList(
            albumItem = albumItem,
            mediaType = sortMode,
            spanCount = columnCount
        )
    }

    override fun isSelectEnabled() = true

    override fun isLongPressEnabled() = false

    override fun isSelectMode(): Boolean {
        return true
    }

    override fun getPageTypeValue(): Int {
        return 1
    }

    override fun createScaleListener(): ScaleRecyclerView.ScaleListener? {
        // Fixed columns disable pinch scaling here and pin the grid at 5 columns below.
        return if (GalleryOptions.isFixedColumns()) null else super.createScaleListener()
    }

    override fun getDefaultColumnCount(): Int {
        return if (GalleryOptions.isFixedColumns()) 5 else super.getDefaultColumnCount()
    }

    override fun reportVisibleRange() {
        super.reportVisibleRange()
        // With no layout manager both ends are 0, so only position 0 is reported.
        val start = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0
        val end = layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
        // Passes a start and a count. For example, start 4 and end 10 give (4, 7).
        adapter.notifyItemRangeChanged(start, end - start + 1)
    }

    fun showAlbum(albumItem: AlbumItem?, sortMode: Int) {
        this.albumItem = albumItem
        this.sortMode = sortMode
        // The result arrives asynchronously through the childrenData observer in observeData.
        updateData()
    }

    fun replaceItems(selectedItems: List<MediaItem>) {
        this.selectedItems.clear()
        this.selectedItems.addAll(selectedItems)
    }

    override fun onDestroy() {
        super.onDestroy()
        // childrenData lives in the activity-scoped view model and outlives this fragment, so it
        // is reset to an empty ListState for later observers.
        viewModel.childrenData.value = ListState()
    }

    override fun observeData() {
        viewModel.childrenData.observe(viewLifecycleOwner) {
            it?.let {
                // Emptiness is judged from mediaItems, while the adapter receives items.
                setNoPhotosVisible(it.mediaItems.isEmpty())
                selectedItems3 = it.mediaItems
                adapter.submitList(it.items)
            }
        }
    }

    fun onPreviewDismissed() {
    }

    override fun updateSelectedData(item: MediaItem?) {
        // Publishes the whole current list; the item argument is not used.
        GalleryLiveData.selectedItems.value = selectedItems3
    }

    override fun postSelectedCount(position: Int) {
        var selectedCount = position
        adapter.getItem(position)?.let {
            if (it is MediaItem) {
                // Binary search needs selectedItems3 sorted by getTimeComparator. It returns a
                // negative value when the item is not found.
                selectedCount = selectedItems3.binarySearch(it, MediaItem.getTimeComparator())
            }
        }
        // Clamps to 0 when the search finds nothing. It also clamps when a non-media position,
        // kept unchanged, falls past the end: position 12 with 10 media items gives 0.
        if (selectedCount < 0 || selectedCount >= selectedItems3.size) {
            selectedCount = 0
        }
        GalleryLiveData.selectedCount.value = selectedCount
    }

    override fun getMaxSelectCount(): Int {
        return maxSelectCount
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val key = GalleryPickerFragment::class.java.simpleName
        outState.putInt("${key}key-max-select-count", maxSelectCount)
        outState.putInt("${key}key-sort-mode", sortMode)
        outState.putParcelable("${key}key-album-item", albumItem)
    }

    override fun restoreExtraState(savedInstanceState: Bundle) {
        val key = GalleryPickerFragment::class.java.simpleName
        savedInstanceState.let {
            // A missing max count reads as 0, while a missing sortMode keeps its current value.
            maxSelectCount = it.getInt("${key}key-max-select-count")
            sortMode = it.getInt("${key}key-sort-mode", sortMode)
            albumItem = it.getParcelable("${key}key-album-item")
        }
    }

    companion object FACTORY {
        fun create(
            bundle: Bundle?,
            maxSelectCount: Int,
            albumItem: AlbumItem?,
            sortMode: Int
        ) = GalleryPickerFragment().apply {
            arguments = bundle
            // These fields are set on the instance rather than in arguments, so after recreation
            // they return only through restoreExtraState.
            this.maxSelectCount = maxSelectCount
            this.albumItem = albumItem
            this.sortMode = sortMode
        }
    }
}
