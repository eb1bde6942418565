/*
 * Shows albums from a GalleryViewModel shared with the host activity, on a seven-column grid using
 * the fragment_album layout. updateMediaStats ignores the SortManager it is given and always
 * requests album mode 0 with a null sort manager.
 */
package com.fenvaro.photos.gallery.album

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import com.fenvaro.photos.gallery.common.lib.ui.album.BaseAlbumFragment
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import album.AlbumData
import res.LayoutResources
import sort.SortManager

class AlbumFragment : BaseAlbumFragment() {
    /**
     * activityViewModels returns the instance scoped to the hosting activity, so other fragments
     * in that activity read and refresh the same album data.
     */
    private val albumViewModel: GalleryViewModel by activityViewModels()


    override fun updateMediaStats(sortManager: SortManager) {
        albumViewModel.refreshOtherAlbum(0, null)

    }

    override fun getAlbumLiveData(): LiveData<AlbumData> = albumViewModel.albumDataLiveData

    override fun getLayoutResId(): Int = LayoutResources.fragment_album


    override fun getColumnCount(): Int {
        return 7
    }

    companion object {
        fun newInstance(args: Bundle?): AlbumFragment {
            val fragment = AlbumFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
