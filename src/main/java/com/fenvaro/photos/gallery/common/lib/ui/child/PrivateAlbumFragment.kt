package com.fenvaro.photos.gallery.common.lib.ui.child

/**
 * The private album, opened behind the PIN: the media moved there, photos and videos.
 */
class PrivateAlbumFragment : ChildAlbumFragment() {
    override fun updateData() {
        viewModel.getPrivateData(1, 0, columnCount, false)
    }

    companion object {
        fun newInstance(): PrivateAlbumFragment = PrivateAlbumFragment()
    }
}
