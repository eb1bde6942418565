/*
 * Lists the media of one album and lets the user either open an item in the cutout detail screen
 * or select several items to share or delete. onCreate reads the album path, media type, source
 * type and title from the arguments set by create(). updateData asks the activity-scoped
 * AlbumViewModel to load that album, and the observer feeds each emitted list into the adapter and
 * the empty-state view. Entering or leaving select mode shows or hides the top and bottom bars,
 * and selection changes refresh their counts. A delete first shows a confirm dialog, then either
 * requests system delete access with code 2 or deletes directly, and a completed delete leaves
 * select mode.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import app.adapter2.MediaAdapter
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import callback.BottomBarCallback
import callback.SelectCallback
import com.fenvaro.photos.gallery.data.DataLoadListener
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ext.requestDeleteAccess
import com.fenvaro.photos.gallery.simple.ext.shareMedias
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailActivity
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.simple.ui.showDeleteDialog
import com.fenvaro.photos.gallery.simple.viewmodel.AlbumViewModel
import com.fenvaro.photos.gallery.simple.widget.CutoutSelectBottomControlBar
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import adapters.ChildAlbumAdapter
import util.AndroidVersion

class CutoutAlbumChildrenFragment : BaseMediaFragment() {

    // 相册目录
    private var albumPath: String? = null

    // 文件类型
    private var mediaType: Int = 1

    // 文件来源
    private var fileSourceType: Int = 0

    // 相册名
    private var albumTitle: String? = null

    // toolbar
    private lateinit var mToolbar: Toolbar

    // selectTopView
    private lateinit var mSelectTopView: SelectTopView

    // selectBottomBar
    private lateinit var mSelectBottomView: CutoutSelectBottomControlBar

    // viewModel
    private val viewModel: AlbumViewModel by activityViewModels()

    // 是否处于多选模式
    private var selectMode = false

    // 是否是多选操作
    private var selectModeActive = false


    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.let {
            albumPath = it.getString("key-album-path")
            // A fileSourceType of 0 sends deletes through the system access request on Android R
            // and above.
            fileSourceType = it.getInt("key-file-source-type", 0)
            // There is no default here, so a missing key sets mediaType to 0 (Bundle.getInt's
            // default), not to the field's initial 1.
            mediaType = it.getInt("args-media-type")
            albumTitle = it.getString("key-album-title")
        }
        // The arguments are read first so the fields are already filled when super.onCreate runs.
        super.onCreate(savedInstanceState)
    }

    override fun observeData() {
        // observeForever is not tied to a lifecycle, so the observer stays registered until
        // unobserveData removes it; the two calls must stay paired.
        viewModel.mediaItems.observeForever(mediaListObserver)
    }

    override fun unobserveData() {
        viewModel.mediaItems.removeObserver(mediaListObserver)
    }

    private fun onMediaListChanged(list: List<MediaItem>) {
        setNoPhotosVisible(list.isEmpty())
        adapter.submitList(list)

        // The first item's title is used only when no title argument was given, and an empty list
        // leaves the toolbar title as it was.
        if (albumTitle == null && list.isNotEmpty()) {
            val item = list[0]
            mToolbar.title = item.title
        }
    }

    override fun createAdapter(): MediaAdapter {
        return ChildAlbumAdapter(layoutInflater, diffCallback, holderListener)
    }

    override fun updateData() {
        // If there is no album path, nothing is loaded and the list keeps whatever it last showed.
        albumPath?.let { viewModel.loadAlbumChildren(it, mediaType, fileSourceType) }
    }

    fun isSelectModeActive(): Boolean = selectModeActive

    override fun isSelectMode(): Boolean = selectMode

    override fun notifySelectMode(selectMode: Boolean) {
        super.notifySelectMode(selectMode)
        this.selectMode = selectMode
        // selectModeActive always mirrors selectMode, because this method is the only place that
        // writes either of them.
        selectModeActive = selectMode
        mSelectTopView.visibility = if (selectMode) View.VISIBLE else View.GONE
        mSelectBottomView.visibility = if (selectMode) View.VISIBLE else View.GONE
    }

    override fun notifySelectionChanged() {
        super.notifySelectionChanged()
        mSelectTopView.apply {
            setSelectCount(getSelectedCount())
            setAllSelected(isAllSelected())
        }
        // The top bar and the bottom bar both show the same selected count.
        mSelectBottomView.updateSelectCount(getSelectedCount())
    }

    override fun onItemClicked(view: View, position: Int) {
        super.onItemClicked(view, position)
        activity?.let { activity ->
            val item = adapter.getItem(position)
            if (item is MediaItem) {
                val intent = Intent(activity, CutoutDetailActivity::class.java)
                // The detail screen pages through the list and starts at this position.
                postSelectedCount(position)
                updateSelectedData(item)
                val fromFragment = CutoutAlbumChildrenFragment::class.simpleName
                // This reuses the fragment's own arguments bundle, so the detail intent also
                // carries the album path, type and title, and the keys below are written into that
                // same bundle.
                val bundle = arguments ?: Bundle()
                bundle.putParcelable("args-items", item)
                bundle.putString("args-from-fragment", fromFragment)
                bundle.putInt("args-max-select-count", getMaxSelectCount())
                intent.putExtras(bundle)
                // 共享元素动画以媒体 id 作为 transitionName
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity,
                    Pair.create(view, item.id.toString())
                )
                // Request code 1 has no branch in onActivityResult; only code 2 is handled there.
                startActivityForResult(intent, 1, options.toBundle())
            }
        }
    }


    override fun getLayoutResId(): Int = R.layout.fragment_children

    override fun onViewPrepared(view: View) {
        super.onViewPrepared(view)

        mToolbar = view.findViewById(R.id.children_toolbar)
        mSelectTopView = view.findViewById(R.id.select_top_bar)
        mSelectBottomView = view.findViewById(R.id.select_bottom_bar)

        mToolbar.apply {
            // The navigation icon closes the whole host activity, not just this fragment.
            setNavigationOnClickListener {
                activity?.finish()
            }

            title = albumTitle
        }

        mSelectTopView.apply {
            init()
            setSelectCallback(selectCallback)
        }

        // Delete and share taps from the bottom bar are routed to bottomBarCallback.
        mSelectBottomView.setMCallback(bottomBarCallback)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Code 2 is the code loadMedia passes to requestDeleteAccess, so this branch runs once
            // the user grants the system delete request.
            if (requestCode == 2) {

                if (AndroidVersion.isAtLeastR()){
                    // This deletes the current selection, so the selection must not change between
                    // the request and its reply.
                    viewModel.deleteMediaForever(getSelectedMedia(),operationListener)
                }
            }
        }
    }


    /**
     * The observer is kept in one field so removeObserver receives the same instance that
     * observeForever registered.
     */
    private val mediaListObserver = Observer<List<MediaItem>> { list ->
        onMediaListChanged(list)
    }


    private val selectCallback = object : SelectCallback {
        override fun selectAll() {
           selectAllMedia()
        }

        override fun clearSelectedAlbums() {
            // Leaving select mode entirely, whereas clearSelection below only empties the
            // selection.
            exitSelectMode()
        }

        override fun clearSelection() {
            this@CutoutAlbumChildrenFragment.clearSelection()
        }

    }

    private val bottomBarCallback = object : BottomBarCallback {
        override fun onDelete() {
            context?.showDeleteDialog(false) {
                // After the user confirms, loadMedia starts the deletion.
                loadMedia()
            }
        }

        override fun onShare() {
            val shareUris = arrayListOf<Uri>()

            for (item in getSelectedMedia()) {
                shareUris.add(item.uri())
            }

            shareMedias(shareUris, "image/*")
        }
    }

    private val operationListener = object :DataLoadListener{
        override fun onComplete() {
            // Select mode is left only once the view model reports that the delete is complete.
            exitSelectMode()
        }
    }


    private fun loadMedia() {

        // For example, fileSourceType 0 on Android 11 asks the system first and finishes in
        // onActivityResult, while fileSourceType 1 on any version, or any source below R, deletes
        // at once.
        if (fileSourceType == 0 && AndroidVersion.isAtLeastR()) {
            requestDeleteAccess(this, getSelectedMedia(), 2)
        }else{
            viewModel.deleteMediaForever(getSelectedMedia(), operationListener)
        }

    }

    companion object {
        /**
         * A null bundle leaves the arguments null, so onCreate keeps the field defaults and
         * updateData loads nothing.
         */
        fun create(bundle: Bundle?): CutoutAlbumChildrenFragment {
            return CutoutAlbumChildrenFragment().apply {
                arguments = bundle
            }
        }
    }


}
