package app.gallery.fragment

import android.os.Bundle
import com.fenvaro.photos.gallery.common.lib.ui.photos.PhotosBaseFragment

class MediaListFragment : PhotosBaseFragment() {
    override fun refreshData() {
        // Passes no includePermissionRequest, so loadMedia falls back to its own default for it.
        viewModel.loadMedia(
            timeline = groupMode,
            sort = true,
            groupMediaPath = false,
            itemSize = itemHeight,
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
