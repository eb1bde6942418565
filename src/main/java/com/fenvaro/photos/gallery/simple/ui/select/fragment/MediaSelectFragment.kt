package com.fenvaro.photos.gallery.simple.ui.select.fragment

import androidx.fragment.app.activityViewModels
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import app.ui.util.PermissionHelper
import listener.DecorationConfig
import util.AndroidVersion

/**
 * The picker's grid: the media of one album (all media while albumItem is null) of one type (1 all,
 * 2 photos, 4 videos), listed through the screen's SelectViewModel with the camera tile first when
 * asked, without GIFs when the picker was started with args-filter-out-gif. It is always
 * selecting, up to getMaxSelectCount() items; 4K videos only when containVideo4K.
 */
abstract class MediaSelectFragment : BaseMediaFragment() {
    private var maxSelectCount = 9
    var containVideo4K = true
    var albumItem: AlbumItem? = null
    var mediaType = 1
    var containCameraBtn = false

    protected val selectViewModel by activityViewModels<SelectViewModel>()

    abstract val isSampleMode: Boolean
    abstract val isSingleSelect: Boolean

    protected val callback: DecorationConfig = object : DecorationConfig {
        override fun onSelectionCleared() = clearSelection()

        override fun isSingleSelect(): Boolean = this@MediaSelectFragment.isSingleSelect
    }

    override fun getMaxSelectCount(): Int = maxSelectCount

    fun setMaxSelectCount(count: Int) {
        maxSelectCount = count
    }

    override fun isSelectMode(): Boolean = true

    fun isSelectAllVisible(): Boolean = false

    override fun isItemSelectable(mediaItem: MediaItem): Boolean =
        containVideo4K || mediaItem !is VideoItem || maxOf(mediaItem.width, mediaItem.height) < 3840

    override fun getLayoutResId(): Int = GalleryLayouts.fragment_select_list

    override fun initViews() {
        observeAlbumData()
    }

    open fun observeAlbumData() {
        selectViewModel.childrenData.observe(viewLifecycleOwner) { state ->
            adapter.submitList(state.items)
            setNoPhotosVisible(state.items.isEmpty())
        }
    }

    override fun updateData() {
        selectViewModel.getSelectAlbumChildrenList(
            albumItem,
            mediaType,
            spanCount = columnCount,
            containCameraBtn = containCameraBtn,
            filterOutGif = activity?.intent?.getBooleanExtra("args-filter-out-gif", false) ?: false,
            // From Android 11, while access is partial, the last tile asks for more media.
            isAddMoreItem = AndroidVersion.isAtLeastR() && !PermissionHelper.hasMediaPermissions(requireContext(), false)
        )
    }

    /** Shows another album, media type, or the camera tile or not. */
    fun selectAlbum(album: AlbumItem?, type: Int, showCamera: Boolean) {
        albumItem = album
        mediaType = type
        containCameraBtn = showCamera
        updateData()
    }

    override fun releaseResources() {
        recyclerView?.adapter = null
    }
}
