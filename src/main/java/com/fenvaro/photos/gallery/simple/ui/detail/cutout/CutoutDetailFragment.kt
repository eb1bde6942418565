/*
 * Shows one cutout media item full screen, with a toolbar holding a title and subtitle and a
 * bottom control bar, by overriding the hooks of DetailBaseFragment. Bottom-bar buttons go through
 * toolbarCallbacks, and the More button opens a popup whose choices reach onMenuItemClick. Saving,
 * renaming and deleting are handed to the activity-scoped DetailViewModel. On Android R and later,
 * rename and source-type-0 deletes first ask the system for consent, and onActivityResult finishes
 * them by request code. fileSourceType, set at construction or read from the arguments, picks the
 * popup menu and whether a delete needs that consent.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.cutout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.createViewModelLazy

import callback.BottomControlCallback
import listener.ItemChangeListener

import com.fenvaro.photos.gallery.data.SaveCallback
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryIds
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import com.fenvaro.photos.gallery.simple.GalleryStrings
import com.fenvaro.photos.gallery.simple.GalleryTexts
import com.fenvaro.photos.gallery.simple.ext.editImageItem
import com.fenvaro.photos.gallery.simple.ext.openMediaWith
import com.fenvaro.photos.gallery.simple.ext.requestDeleteAccess
import com.fenvaro.photos.gallery.simple.ext.requestWritePermission
import com.fenvaro.photos.gallery.simple.ext.setMediaAs
import com.fenvaro.photos.gallery.simple.ext.shareMedia
import com.fenvaro.photos.gallery.simple.ext.themedContext
import com.fenvaro.photos.gallery.simple.ui.showDeleteDialog
import com.fenvaro.photos.gallery.simple.ui.showRenameDialog
import com.fenvaro.photos.gallery.simple.ui.detail.DetailBaseFragment
import com.fenvaro.photos.gallery.simple.viewmodel.DetailViewModel
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar

import app.dialog.MediaInfoFragment

import config.GiftConfig
import gift.GiftUtils

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

import util.AndroidVersion
import util.TimeFormatter

class CutoutDetailFragment : DetailBaseFragment() {

    companion object {

        // Request codes for the system consent dialogs on newer Android versions
        private const val REQUEST_CODE_DELETE = 2
        private const val REQUEST_CODE_RENAME = 3

        /**
         * The fileSourceType set here is replaced in onCreate whenever arguments exist, by the
         * value under key-file-source-type, which is 0 if that key is missing.
         */
        fun newInstance(args: Bundle?, fileSourceType: Int = 0): CutoutDetailFragment {
            val fragment = CutoutDetailFragment()
            fragment.arguments = args
            fragment.fileSourceType=fileSourceType
            return fragment
        }
    }

    override val topBarView: ViewGroup
        get() = toolbar

    override fun isTransitionEnabled(): Boolean = true

    override fun hasDismissableContent(): Boolean = true

    override fun getLayoutId(): Int = GalleryLayouts.fragment_cutout_detail

    /**
     * Binds the views and wires the callbacks; toolbar, titleView, subtitleView and
     * bottomControlBar are lateinit, so every other member that touches them depends on this
     * running first.
     */
    override fun initViews(view: View) {
        toolbar = view.findViewById(GalleryIds.detail_toolbar)
        toolbar.setNavigationOnClickListener(::onNavigationClick)

        // Gift entry in the toolbar menu, only when the promotion is allowed
        if (!GiftUtils.isRestricted(toolbar.context) && GiftConfig.isEnabled()) {
            val activity = activity
            if (activity != null) {
                val menuItem = toolbar.menu.findItem(GalleryIds.menu_gift)
                // The action view is cast directly, so the menu_gift item must carry a
                // GiftSwitchView; bindLifecycle ties that view to this fragment's lifecycle.
                val subscribeView = menuItem.actionView as GiftSwitchView
                subscribeView.bindLifecycle(lifecycle)
                GiftUtils.showGift(activity, subscribeView)
                // Visibility is set from a separate flag after the gift is shown, so the entry can
                // be set up yet stay hidden.
                menuItem.isVisible = ye.GiftConfig.isGiftEnabled()
            }
        }

        titleView = view.findViewById(GalleryIds.tv_title)
        subtitleView = view.findViewById(GalleryIds.tv_subtitle)

        bottomControlBar = view.findViewById(GalleryIds.detail_bottom_bar)
        bottomControlBar.setMCallback(toolbarCallbacks)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments win over the value passed to newInstance.
        arguments?.let { fileSourceType = it.getInt("key-file-source-type") }
    }

    /**
     * A null item leaves the titles unchanged; the update is posted to the title view's queue
     * rather than run at once.
     */
    override fun showItem(item: MediaItem?) {
        item ?: return
        titleView.post { updateTitles(item) }
    }

    override val bottomBarView: ViewGroup
        get() = bottomControlBar

    /**
     * When barsVisible is false, both bars are set GONE for the drag; a cancelled dismiss under
     * the same condition sets them back to VISIBLE.
     */
    override fun onDismissDragged() {
        super.onDismissDragged()
        if (!barsVisible) {
            toolbar.visibility = View.GONE
            bottomControlBar.visibility = View.GONE
        }
    }

    override fun onDismissCancelled() {
        if (!barsVisible) {
            toolbar.visibility = View.VISIBLE
            bottomControlBar.visibility = View.VISIBLE
        }
    }

    private fun updateTitles(mediaItem: MediaItem) {
        // An untitled item shows the date of dateTaken as its title, with the time of the same
        // dateTaken as its subtitle.
        titleView.text = mediaItem.title ?: TimeFormatter.formatDate(mediaItem.dateTaken)
        subtitleView.text = TimeFormatter.formatTime(mediaItem.dateTaken)
    }

    private fun onNavigationClick(view: View) {
        activity?.onBackPressed()
    }

    /**
     * Scoped to the activity's ViewModelStore, so fragments of the same activity asking for
     * DetailViewModel share one instance.
     */
    private val viewModel by createViewModelLazy(
        DetailViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory })

    private var fileSourceType: Int = 0

    private lateinit var toolbar: Toolbar
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var bottomControlBar: DetailBottomControlBar


    /**
     * Bound to the main looper so the save result callbacks can show toasts on the UI thread,
     * whatever thread they are called from.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val toolbarCallbacks = object : BottomControlCallback {
        override fun onShare() {
            // Share, edit and the menu actions do nothing when there is no current item.
            currentItem2?.let { mediaItem ->
                this@CutoutDetailFragment.shareMedia(mediaItem.uri(), mediaItem.mimeType)
            }
        }

        override fun onEdit() {
            currentItem2?.let {
                val bundle = arguments
                // The editor code is -1 when the arguments or the key-editor_code entry are
                // missing.
                editImageItem(this@CutoutDetailFragment, it, bundle?.getInt("key-editor_code") ?: -1)
            }
        }

        override fun onMore(anchor: View) {
            val activity = activity ?: return
            val menu = PopupMenu(activity.themedContext(), anchor).apply {
                // Source type 0 gets the detail_more menu; any other value gets the menu for other
                // sources.
                if(fileSourceType==0){
                    inflate(GalleryStrings.detail_more)
                }else{
                    inflate(GalleryStrings.detail_more_other_source)
                }
                setOnMenuItemClickListener(menuItemListener)
            }
            menu.show()
        }

        override fun onDelete() {
            val context = context ?: return
            // deleteItem runs only after the user confirms in the dialog.
            context.showDeleteDialog(false) {
                deleteItem()
            }
        }
    }

    private val menuItemListener = PopupMenu.OnMenuItemClickListener { item ->
        onMenuItemClick(item)
    }

    /**
     * Receives the result of the save action chosen in onMenuItemClick and reports it with a short
     * toast.
     */
    private val deleteResultCallback = object : SaveCallback {

        override fun onSuccess() {
            handler.post {
                showSuccessToast()
            }
        }

        override fun onFailure() {
            handler.post {
                showFailureToast()
            }
        }

        private fun showSuccessToast() {
            // Returns quietly if the fragment has been detached by the time the posted toast runs.
            val context = context ?: return
            Toast.makeText(context, GalleryTexts.save_success, Toast.LENGTH_SHORT).show()
        }

        private fun showFailureToast() {
            val context = context ?: return
            Toast.makeText(context, GalleryTexts.save_failed, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onMenuItemClick(item: MenuItem?): Boolean {

        val mediaItem = currentItem2
        if (mediaItem != null) {
            when (item?.itemId) {
                GalleryIds.menu_set_as -> setMediaAs(this, mediaItem)
                GalleryIds.menu_open_with -> activity?.openMediaWith(mediaItem)
                GalleryIds.menu_rename -> context?.showRenameDialog(mediaItem) { newName, newPath ->
                    renameItem(mediaItem, newName, newPath)
                }
                // Shown through the child fragment manager, so the info dialog belongs to this
                // fragment.
                GalleryIds.menu_details -> MediaInfoFragment.newInstance(mediaItem)
                    .show(childFragmentManager, MediaInfoFragment::class.simpleName)
                GalleryIds.menu_save -> {
                    val bundle = arguments
                    // savePath is null when the arguments or the key-save-path entry are missing,
                    // and is passed on to the view model as is.
                    val savePath=bundle?.getString("key-save-path")
                    viewModel.saveMediaItem(mediaItem, savePath, deleteResultCallback)
                }
            }
        }
        // Returns false for every item, handled or not.
        return false
    }

    private fun deleteItem() {
        val item = currentItem2 ?: return
        val items = listOf(item)
        // On R and later, source type 0 needs the system delete consent first, completed in
        // onActivityResult under REQUEST_CODE_DELETE; other sources and older versions delete at
        // once.
        if (AndroidVersion.isAtLeastR()) {
            if(fileSourceType==0){
                requestDeleteAccess(this, items, REQUEST_CODE_DELETE)
            }else{
                viewModel.deleteMediaForever(items)
            }
        } else {
            viewModel.deleteMediaForever(items)
        }
    }

    /**
     * newItemName and newItemPath hold the rename target between requestWritePermission and
     * onActivityResult; they are assigned only on R and later.
     */
    private lateinit var newItemName: String

    private lateinit var newItemPath: String

    private fun renameItem(item: MediaItem, name: String, path: String) {
        val items = listOf(item)
        if (AndroidVersion.isAtLeastR()) {
            // Remember the new name until the write access result arrives
            newItemName = name
            newItemPath = path
            requestWritePermission(this, items, REQUEST_CODE_RENAME)
        } else {
            // Before R, the rename runs at once with no consent step.
            viewModel.renameMedia(item, name, path, renameListener)
        }
    }

    private val renameListener = object : ItemChangeListener {

        // Copies the new display name and path onto the current item only when the ids match, so a
        // result for another item is ignored.
        override fun onItemChanged(newItem: MediaItem) {
            val item = currentItem2
            if (item != null && item.id == newItem.id) {
                item.displayName = newItem.displayName
                item.path = newItem.path
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK does nothing, so a declined consent leaves the item
        // untouched; both branches act on the item that is current when the result arrives.
        if (resultCode == Activity.RESULT_OK) {
            val item = currentItem2
            if (item != null) {
                if (requestCode == REQUEST_CODE_DELETE) {
                    if (AndroidVersion.isAtLeastR()) {
                        viewModel.deleteMediaForever(listOf(item))
                    }
                } else if (requestCode == REQUEST_CODE_RENAME) {
                    // Uses the name and path that renameItem stored before asking for write
                    // access.
                    viewModel.renameMedia(item, newItemName, newItemPath, renameListener)
                }
            }
        }
    }
}
