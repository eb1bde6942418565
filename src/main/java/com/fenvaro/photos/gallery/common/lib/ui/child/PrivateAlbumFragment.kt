package com.fenvaro.photos.gallery.common.lib.ui.child

import android.view.View
import com.fenvaro.photos.gallery.simple.R

/**
 * The private album, opened behind the PIN: the media moved there, photos and videos.
 */
class PrivateAlbumFragment : ChildAlbumFragment() {
    override fun updateData() {
        viewModel.getPrivateData(1, 0, columnCount, false)
    }

    override fun onViewPrepared(view: View) {
        super.onViewPrepared(view)
        titleView.setText(R.string.gallery_private_album)
    }

    companion object {
        fun newInstance(): PrivateAlbumFragment = PrivateAlbumFragment()
    }
}
