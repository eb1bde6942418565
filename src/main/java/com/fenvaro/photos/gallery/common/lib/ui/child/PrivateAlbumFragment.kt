package com.fenvaro.photos.gallery.common.lib.ui.child

import android.view.View
import app.gallery.callback.MediaListListener
import app.gallery.callback.ToolbarListener
import com.fenvaro.photos.gallery.simple.R

/**
 * The private album, opened behind the PIN: the media moved there, photos and videos. Their files
 * are the gallery's own: selected media are deleted for good, or moved back to their albums.
 */
class PrivateAlbumFragment : ChildAlbumFragment() {
    override fun updateData() {
        viewModel.getPrivateData(1, 0, columnCount, false)
    }

    override fun isSelectEnabled(): Boolean = true

    override fun getMenuCallback(): ToolbarListener = restoringMenuCallback(
        delete = { viewModel.dropMedia(it) },
        restore = { viewModel.restoreFromPrivateAlbum(it, object : MediaListListener {}) }
    )

    override fun onViewPrepared(view: View) {
        super.onViewPrepared(view)
        titleView.setText(R.string.gallery_private_album)
    }

    companion object {
        fun newInstance(): PrivateAlbumFragment = PrivateAlbumFragment()
    }
}
