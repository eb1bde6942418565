package com.fenvaro.photos.gallery.common.lib.ui.child

import android.os.Bundle
import android.view.View
import com.fenvaro.photos.gallery.simple.R

/**
 * The recycle bin: the media moved there, the last moved first.
 */
class RecyclerBinFragment : ChildAlbumFragment() {
    override fun updateData() {
        viewModel.getRecyclerBinList(1, 0, columnCount, false)
    }

    override fun onViewPrepared(view: View) {
        super.onViewPrepared(view)
        titleView.setText(R.string.gallery_recycle_bin)
    }

    companion object {
        fun newInstance(args: Bundle?): RecyclerBinFragment = RecyclerBinFragment().apply {
            arguments = args
        }
    }
}
