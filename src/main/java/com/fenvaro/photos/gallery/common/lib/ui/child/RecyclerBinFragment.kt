package com.fenvaro.photos.gallery.common.lib.ui.child

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.gallery.callback.ToolbarListener
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ext.requestDeleteAccess
import com.fenvaro.photos.gallery.simple.ext.requestWritePermission
import util.AndroidVersion

/**
 * The recycle bin: the media moved there, the last moved first. Selected media are deleted for
 * good or restored to their albums; from Android 11 the system asks the user first (the delete
 * comes back as request code 2, which the base class handles).
 */
class RecyclerBinFragment : ChildAlbumFragment() {
    override fun updateData() {
        viewModel.getRecyclerBinList(1, 0, columnCount, false)
    }

    override fun isSelectEnabled(): Boolean = true

    override fun getMenuCallback(): ToolbarListener = restoringMenuCallback(
        delete = { items ->
            pendingItems.apply { clear(); addAll(items) }
            if (AndroidVersion.isAtLeastR()) requestDeleteAccess(this, pendingItems, 2) else viewModel.dropMedia(items)
        },
        restore = { items ->
            pendingItems.apply { clear(); addAll(items) }
            if (AndroidVersion.isAtLeastR()) requestWritePermission(this, pendingItems, REQUEST_RESTORE)
            else viewModel.restoreFromRecyclerBin(items)
        }
    )

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_RESTORE && resultCode == Activity.RESULT_OK) {
            viewModel.restoreFromRecyclerBin(pendingItems.toMutableList())
        }
    }

    override fun onViewPrepared(view: View) {
        super.onViewPrepared(view)
        titleView.setText(R.string.gallery_recycle_bin)
    }

    companion object {
        private const val REQUEST_RESTORE = 10

        fun newInstance(args: Bundle?): RecyclerBinFragment = RecyclerBinFragment().apply {
            arguments = args
        }
    }
}
