/*
 * Shows a media grid for multi-selection and opens a detail screen for a tapped item. In select
 * mode it blocks videos shorter than a minimum duration and GIF images. The adapter gets a
 * listener that forwards most calls to the inherited holderListener, adding the selectability
 * check and a position lookup. That lookup reads a local copy of the select view model's item
 * list, which observeAlbumData refreshes, so findPosition finds nothing until that observer has
 * delivered data.
 */
package com.fenvaro.photos.gallery.simple.ui.select.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import listener.HolderListener
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import app.adapter2.MediaAdapter
import app.gallery.adapter.BasicMediaAdapter
import selection.SelectableItem

class SelectListFragment : MediaSelectFragment() {

    /**
     * Scoped to the hosting activity, so the permission request made from the adapter reaches the
     * same instance the activity obtains.
     */
    private val sharedViewModel by activityViewModels<BaseViewModel>()

    /**
     * Mirror of the latest list emitted by selectViewModel.itemListData(); empty until the first
     * emission.
     */
    private val items: MutableList<SelectableItem> = mutableListOf()

    /**
     * Videos whose duration is below this value fail isSelectable; the default 0 lets every video
     * with a non-negative duration pass.
     */
    private var minVideoDuration: Long = 0L

    override fun createAdapter(): MediaAdapter = BasicMediaAdapter(
        layoutInflater,
        diffCallback,
        selectionListener,
        callback,
        {
            sharedViewModel.requestMoreMediasPermissions()
        }
    )

    private val selectionListener: HolderListener = object : HolderListener {
        override fun isSelectMode(): Boolean = this@SelectListFragment.isSelectMode()
        override fun onSelectClick(view: View, position: Int) {
            // Outside select mode the tap is always forwarded. In select mode it is forwarded when
            // the item passes isSelectable or holderListener.canSelect allows it. Example: with
            // minVideoDuration 3000, a video of duration 2000 is forwarded only if canSelect
            // returns true.
            if ((if (isSelectMode()) isItemSelectable(position) else true) || canSelect(position)) {
                holderListener.onSelectClick(view, position)
            }
        }

        override fun canSelect(position: Int): Boolean =
            holderListener.canSelect(position)

        override fun onItemLongClick(view: View, position: Int) {
            holderListener.onItemLongClick(view, position)
        }

        override fun getPlaceholder(): Drawable? = holderListener.getPlaceholder()

        override fun getMaxSelectCount(): Int = this@SelectListFragment.getMaxSelectCount()

        override fun onItemDrag(view: View, position: Int) {
            holderListener.onItemDrag(view, position)
        }

        // Linear scan by id over the mirrored list. It returns the stored SelectableItem.position
        // rather than the list index, and on duplicate ids the last match wins. It returns
        // NO_POSITION when nothing matches or the list is still empty.
        override fun findPosition(mediaItem: MediaItem): Int {
            var position = RecyclerView.NO_POSITION
            items.forEach {
                val eq = it.mediaItem?.id == mediaItem.id
                if (eq) {
                    position = it.position
                }
            }
            return position
        }

        override fun getRequestBuilder(): RequestBuilder<Drawable> =
            holderListener.getRequestBuilder()

        override fun isCheckable(): Boolean = holderListener.isCheckable()

        override fun isSelectAllVisible(): Boolean = this@SelectListFragment.isSelectAllVisible()

        override fun isItemSelectable(position: Int): Boolean = isSelectable(position)

        // Falls back to 0 when no layout manager is set.
        override fun getSpanCount(): Int = layoutManager?.spanCount ?: 0
    }

    override fun observeAlbumData() {
        super.observeAlbumData()

        selectViewModel.itemListData().observe(viewLifecycleOwner) {
            // Replaced as a whole on every emission, so findPosition sees only the latest list;
            // observing with viewLifecycleOwner stops updates once the view is destroyed.
            items.clear()
            items.addAll(it)
        }
    }

    override fun openDetail(view: View, position: Int) {
        val tag = SelectListFragment::class.simpleName
        // Returns silently when no activity is attached or when the tapped entry is not a
        // MediaItem.
        val activity = getActivity() ?: return
        val galleryItem = adapter.getItem(position)
        if (galleryItem !is MediaItem) return
        // The current selection is published to GalleryLiveData.albumItems only in select mode
        // with a max count other than 1.
        if (isSelectMode() && getMaxSelectCount() != 1) {
            GalleryLiveData.albumItems.value = selectedItems
        }
        val intent = Intent(activity, SelectDetailActivity::class.java)
        updateSelectedData(galleryItem)
        postSelectedCount(position)
        // When arguments exist, the extras are written into that same bundle, so the fragment's
        // own arguments also gain these keys.
        val bundle = arguments ?: Bundle()
        bundle.putParcelable("args-items", galleryItem)
        bundle.putString("args-from-fragment", tag)
        bundle.putInt("args-max-select-count", getMaxSelectCount())
        bundle.putLong("args-min-video-duration", minVideoDuration)
        intent.putExtras(bundle)
        // The shared element is matched by its transition name, here the item id as text.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            activity,
            Pair.create(view, galleryItem.id.toString())
        )
        // Request code 1 identifies this launch when its result comes back.
        startActivityForResult(intent, 1, options.toBundle())
    }

    /**
     * A missing item counts as selectable. Otherwise videos must reach minVideoDuration, images
     * must not have the GIF MIME type, and any other item type passes. Example: with
     * minVideoDuration 3000, a video of duration 3000 passes and one of 2999 fails.
     */
    fun isSelectable(position: Int): Boolean {
        val item = adapter.getItem(position)
        return if (item == null) true
        else (if (item is VideoItem) item.duration >= minVideoDuration else true) &&
                if (item is ImageItem) !TextUtils.equals(item.mimeType, "image/gif") else true
    }

    fun setMinVideoDuration(minVideoDuration: Long, updateUI: Boolean) {
        this.minVideoDuration = minVideoDuration
        // isSelectable reads the stored limit either way; refreshAll runs only when updateUI is
        // true.
        if (updateUI) adapter.refreshAll()
    }

    override val isSampleMode: Boolean
        get() = false

    override val isSingleSelect: Boolean
        get() = false

    companion object {
        /**
         * Configuration is written directly to fields of the new instance, not to its arguments
         * bundle.
         */
        fun newInstance(
            maxSelectCount: Int,
            containVideo4K: Boolean,
            albumItem: AlbumItem?,
            mediaType: Int,
            containCameraBtn: Boolean
        ): SelectListFragment {

            val fragment = SelectListFragment()
            fragment.setMaxSelectCount(maxSelectCount)
            fragment.containVideo4K = containVideo4K
            fragment.albumItem = albumItem
            fragment.mediaType = mediaType
            fragment.containCameraBtn = containCameraBtn
            return fragment
        }
    }
}
