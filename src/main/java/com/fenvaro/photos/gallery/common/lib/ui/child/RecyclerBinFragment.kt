package com.fenvaro.photos.gallery.common.lib.ui.child

import android.os.Bundle

/**
 * The recycle bin: the media moved there, the last moved first.
 */
class RecyclerBinFragment : ChildAlbumFragment() {
    override fun updateData() {
        viewModel.getRecyclerBinList(1, 0, columnCount, false)
    }

    companion object {
        fun newInstance(args: Bundle?): RecyclerBinFragment = RecyclerBinFragment().apply {
            arguments = args
        }
    }
}
