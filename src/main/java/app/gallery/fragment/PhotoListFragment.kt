/*
 * Loads the photo timeline with a header, and asks the view model for an extra item when media
 * permission is missing on Android R and above.
 */
package app.gallery.fragment

import android.os.Bundle
import app.ui.util.PermissionHelper
import com.fenvaro.photos.gallery.common.lib.ui.photos.PhotosBaseFragment
import util.AndroidVersion

class PhotoListFragment : PhotosBaseFragment() {
    override fun getPageTypeValue(): Int = -1

    override fun updateData() {
        // Stays false below Android R, so older versions never ask for the extra item.
        var needsRequest = false
        if (AndroidVersion.isAtLeastR()) {
            needsRequest = !PermissionHelper.hasMediaPermissions(requireContext(), false)
        }

        viewModel.refreshTimeLineWithNativeAd(
            timeLineType = getGroupMode(),
            containHeader = true,
            stepLength = 0,
            spanCount = columnCount,
            hasAddMoreItem = needsRequest
        )
    }

    companion object {
        /**
         * Attaches the given bundle before returning, so the fragment can read it through
         * getArguments.
         */
        fun newInstance(args: Bundle?): PhotoListFragment {
            val selectFragment = PhotoListFragment()
            selectFragment.setArguments(args)
            return selectFragment
        }
    }
}
