package app.gallery.fragment

import android.os.Bundle
import com.fenvaro.photos.gallery.common.lib.ui.photos.PhotosBaseFragment

class MediaListFragment : PhotosBaseFragment() {
    override fun updateData() {
        // Passes no hasAddMoreItem, so the view model falls back to its own default for it.
        viewModel.refreshTimeLineWithNativeAd(
            timeLineType = getGroupMode(),
            containHeader = true,
            stepLength = 0,
            spanCount = columnCount
        )
    }

    companion object {
        fun newInstance(args: Bundle?): MediaListFragment {
            // Arguments go through setArguments so the fragment gets them back when recreated.
            val selectFragment = MediaListFragment()
            selectFragment.setArguments(args)
            return selectFragment
        }
    }
}
