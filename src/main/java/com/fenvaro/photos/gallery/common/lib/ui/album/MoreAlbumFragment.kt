/*
 * Lists albums from the view model's album LiveData in a grid, with the base album fragment doing
 * the layout and binding. The column count is given through newInstance and is 5 otherwise.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import android.os.Bundle
import androidx.lifecycle.LiveData
import album.AlbumData
import res.LayoutResources
import sort.SortManager

/**
 * All the albums, in columnCount columns, opened from the album grid's "more albums" album.
 */
class MoreAlbumFragment : BaseAlbumFragment() {
    private var columnCount = 5

    override fun getLayoutResId(): Int = LayoutResources.fragment_album

    override fun getAlbumLiveData(): LiveData<AlbumData> = viewModel.albumDataLiveData

    override fun updateMediaStats(mediaStats: SortManager) {
        viewModel.refreshOtherAlbum(5, mediaStats)
    }

    override fun getColumnCount(): Int = columnCount

    companion object {
        /**
         * The column count is set as a field on the new instance; only args goes into the
         * fragment's arguments.
         */
        fun newInstance(args: Bundle?, columnCount: Int): MoreAlbumFragment = MoreAlbumFragment().apply {
            arguments = args
            this.columnCount = columnCount
        }
    }
}
