package app.gallery.fragment

import android.os.Bundle
import app.ui.util.PermissionHelper
import com.fenvaro.photos.gallery.common.lib.ui.photos.PhotosBaseFragment
import compat.AndroidVersion

class PhotoListFragment : PhotosBaseFragment() {
    override val pageTypeValue: Int
        get() = -1

    override fun refreshData() {
        // Before Android R no permission request is passed to loadMedia; from R on, one is
        // requested only while media permissions are missing.
        var needsRequest = false
        if (AndroidVersion.isAndroidR()) {
            needsRequest = !PermissionHelper.hasMediaPermissions(requireContext(), false)
        }

        viewModel.loadMedia(
            timeline = groupMode,
            sort = true,
            groupMediaPath = false,
            itemSize = itemHeight,
            spanCount = columnCount,
            includePermissionRequest = needsRequest
        )
    }

    companion object {
        fun newInstance(args: Bundle?): PhotoListFragment {
            // Arguments go through setArguments so the fragment gets them back when it is
            // recreated.
            val selectFragment = PhotoListFragment()
            selectFragment.setArguments(args)
            return selectFragment
        }
    }
}
