/*
 * Shows the media of one time or location entry inside the ChildAlbumFragment grid. It listens to
 * the view model's clickTimeLocationLiveData between observeData and unobserveData. Each entry it
 * receives replaces the media list, the empty-state view, the title and the subtitle. Only the
 * first entry also triggers updateData, which asks the view model to load that entry. Selection
 * changes copy the adapter's current list and counts into GalleryLiveData, into the selected or
 * the plain slot depending on select mode.
 */
package com.fenvaro.photos.gallery.common.lib.ui.time

import android.os.Bundle
import androidx.lifecycle.Observer
import com.fenvaro.photos.gallery.common.lib.ui.child.ChildAlbumFragment
import com.fenvaro.photos.gallery.data.GalleryOptions
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView

class TimeLocationDetailFragment : ChildAlbumFragment() {
    private var currentLocation: TimeLocationItem? = null
    /**
     * The observer is stored in a field so that the same instance given to observeForever can be
     * removed in unobserveData. observeForever is not bound to a lifecycle, so the two calls must
     * stay paired. Delivered values must be non-null, because `!!` throws on null.
     */
    private val locationObserver = object : Observer<TimeLocationItem?> {
        override fun onChanged(timeLocationItem: TimeLocationItem?) {
            onLocationChanged(timeLocationItem!!)
        }
    }

    override fun getPageTypeValue(): Int {
        return 0
    }

    private fun onLocationChanged(location: TimeLocationItem) {
        // This runs only for the first delivered entry, after currentLocation is assigned.
        val isFirstLocation = currentLocation == null
        // currentLocation has to be set before updateData runs, because updateData reads it and
        // asks for nothing while it is null. Later entries skip the request and only refresh the
        // views.
        currentLocation = location
        if (isFirstLocation) {
            updateData()
        }
        val list = location.mediaItems
        // The base class's mediaItems is kept equal to the list handed to the adapter.
        mediaItems = list
        setNoPhotosVisible(list.isEmpty())
        adapter.submitList(list)
        titleView.text = location.title
        updateSubtitle(location.imageCount, location.videoCount)
    }

    /**
     * A fixed grid gets no pinch-to-scale listener.
     */
    override fun createScaleListener(): ScaleRecyclerView.ScaleListener? =
        if (GalleryOptions.isFixedGrid()) {
            null
        } else {
            super.createScaleListener()
        }

    override fun updateData() {
        currentLocation?.let {
            viewModel.getClickTimeLocationItem(it)
        }
    }

    override fun getDefaultColumnCount(): Int {
        // A fixed grid always uses 5 columns, and other layouts use the base default.
        return if (GalleryOptions.isFixedGrid()) 5 else super.getDefaultColumnCount()
    }

    override fun observeData() {
        viewModel.clickTimeLocationLiveData.observeForever(locationObserver)
    }

    override fun updateSelectedData(item: MediaItem?) {
        // The adapter's current items are published to selectedItems in select mode and to
        // mediaItems otherwise, and the detail flag is then set.
        val list = adapter.items as List<MediaItem>
        if (isSelectMode()) {
            GalleryLiveData.selectedItems.value = list
        } else {
            GalleryLiveData.mediaItems.value = list
        }
        setInDetailFlag(true)
    }

    override fun postSelectedCount(position: Int) {
        if (isSelectMode()) {
            GalleryLiveData.selectedCount.value = position
        } else {
            GalleryLiveData.count.value = position
        }
    }

    override fun unobserveData() {
        viewModel.clickTimeLocationLiveData.removeObserver(locationObserver)
    }

    companion object {
        /**
         * The bundle becomes the fragment's arguments unchanged.
         */
        fun newInstance(bundle: Bundle?): TimeLocationDetailFragment {
            val fragment = TimeLocationDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
