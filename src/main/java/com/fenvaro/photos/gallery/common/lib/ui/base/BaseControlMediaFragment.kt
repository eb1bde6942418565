/*
 * Adds multi-select actions on top of BaseMediaFragment: a bottom control bar whose callbacks
 * delete or trash, share, collage, favourite, copy or move the selected media, and opening a
 * single item in a detail activity. Actions that wait on the user (album picker, system permission
 * prompt, PIN entry) copy the items into pendingItems and finish in onActivityResult or a
 * callback, keyed by request codes 2, 4, 5, 8, 9 and 16. The work itself goes through the
 * activity-scoped GalleryViewModel, whose progressData drives mProgressDialog while select mode is
 * on. onViewPrepared must run before anything touches mSelectBottomControlBar or mProgressDialog.
 * Select mode, zoom, share position and PIN state survive recreation through onSaveInstanceState
 * and restoreExtraState.
 */
package com.fenvaro.photos.gallery.common.lib.ui.base

import analytics.Analytics
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.common.lib.R
import app.gallery.callback.DetailActivityProvider
import app.gallery.callback.MediaListListener
import app.gallery.callback.ToolbarListener
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.common.lib.widget.SelectBottomControlBar
import com.fenvaro.photos.gallery.data.DataConfig
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.forEachFragment
import com.fenvaro.photos.gallery.simple.ext.themedContext
import com.fenvaro.photos.gallery.simple.ext.requestModifyPermission
import com.fenvaro.photos.gallery.simple.ext.requestTrashPermission
import com.fenvaro.photos.gallery.simple.ext.requestWritePermission
import com.fenvaro.photos.gallery.simple.ext.shareMedias
import com.fenvaro.photos.gallery.simple.ext.startCollage
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.simple.ui.showDeleteDialog
import com.fenvaro.pinview.fragment.PinFragment
import dialog.ProgressDialog
import lock.PinLockHelper
import pin.PinCallback
import proxy.EditorProxyProvider
import app.prefs.HomePageState
import util.AndroidVersion

/**
 * Subclasses can replace the bar's actions through getMenuCallback and pick the detail screen by
 * implementing DetailActivityProvider themselves or by living in an activity that does.
 */
abstract class BaseControlMediaFragment : BaseMediaFragment() {
    /**
     * Set by notifySelectMode and restored from saved state; the progress observer ignores updates
     * while it is false.
     */
    private var inSelectMode = false
    /**
     * Set together with inSelectMode in notifySelectMode and read only through isZoomVisible.
     */
    private var showZoom = false


    protected lateinit var mSelectBottomControlBar: SelectBottomControlBar
    protected lateinit var mProgressDialog: ProgressDialog

    /**
     * Album picked with request code 9; onPasteTo does nothing while it is null.
     */
    private var targetAlbum: AlbumItem? = null
    private var selectedView: View? = null
    /**
     * True while a PinFragment added by addToPrivate is waiting for a new PIN.
     */
    private var showPinFragment: Boolean = false
    /**
     * Read from the arguments and passed to the delete dialog.
     */
    private var showRecyclerCheck = false
    protected val viewModel: GalleryViewModel by activityViewModels()
    /**
     * Items an operation acts on while it waits for a result; each flow clears and refills it, so
     * only the most recent flow's items are kept.
     */
    protected val pendingItems: MutableList<MediaItem> = mutableListOf()
    /**
     * Stays -1 until the first item click.
     */
    private var sharePosition: Int = -1

    private var showCollageButton = true

    /**
     * Starts as an empty implementation that relies on the interface defaults; onAttach may
     * replace it.
     */
    private var mediaCallback: DetailActivityProvider = object : DetailActivityProvider {}

    override fun isSelectEnabled(): Boolean {
        return true
    }

    // Menu shown by the "more" button of the bottom bar
    private fun getMenuRes(): Int {
        return if (mediaCallback.isDetailEnabled()) {
            R.menu.fragment_base_control_media
        } else {
            R.menu.fragment_base_control_media_2
        }
    }

    override fun openDetail(view: View, position: Int) {
        // Returns silently when the fragment is not attached to an activity.
        val context = activity ?: return
        val item = adapter.getItem(position)
        // Positions holding anything other than a MediaItem open nothing.
        if (item !is MediaItem) return
        Glide.with(this).pauseRequests()
        val targetIntent = Intent(context, mediaCallback.detailActivityClass)
        updateSelectedData(item)
        postSelectedCount(position)
        val name = this::class.simpleName
        // The fragment's own arguments bundle is reused, so these extras also stay in arguments
        // after the call.
        val bundle = arguments ?: Bundle()
        bundle.putParcelable("args-items", item)
        bundle.putString("args-from-fragment", name)
        targetIntent.putExtras(bundle)

        // The shared-element name is the media id as a string, so the detail screen must tag its
        // view with the same id.
        val options =
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                context,
                Pair.create(view, item.getMediaId().toString())
            )

        startActivityForResult(targetIntent, 1, options.toBundle())
        viewModel.addMediaClickTimes(item)
        // The callback is skipped when no editor proxy is registered.
        EditorProxyProvider.getProxy()?.let { proxy ->
            proxy.cGalleryCallback.onOpenDetail(context.applicationContext, item)
        }
    }

    override fun notifySelectionChanged() {
        super.notifySelectionChanged()
        // Needs onViewPrepared to have run first, because mSelectBottomControlBar is lateinit.
        mSelectBottomControlBar.updateSelected(getSelectedMedia())
    }

    /**
     * isZoom true sends items to the recycle bin, false deletes them. The selection is copied into
     * pendingItems first because on Android R the system permission result comes back later (code
     * 4 or 2) and onActivityResult acts on that list.
     */
    protected fun reqWritePermission(isZoom: Boolean) {
        pendingItems.apply {
            clear()
            addAll(getSelectedMedia())
        }
        when {
            // On R and later the system prompt decides; a granted result comes back through
            // onActivityResult as code 4 (trash) or 2 (delete).
            AndroidVersion.isAtLeastR() -> {
                if (isZoom) {
                    requestTrashPermission(this, pendingItems, 4)
                } else {
                    requestWritePermission(this, pendingItems, 2)
                }
            }
            else -> {
                // Below R the work starts at once; the message is set so the progress observer can
                // show the dialog when progressData starts.
                mProgressDialog.setMessage(R.string.simple_string_composing_image)
                if (isZoom) {
                    viewModel.moveMediaToTrash(pendingItems)
                } else {
                    viewModel.dropMedia(pendingItems)
                }
            }
        }
    }

    private fun addToPrivate() {
        context?.let {
            // The move happens only inside checkPinLock's callback.
            PinLockHelper.checkPinLock(it) {
                activity?.let {
                    val pinCode = HomePageState.getInstance(it.applicationContext).getPinCode()
                    // With a stored PIN the move starts directly; without one a PinFragment is
                    // shown and pinCallback starts the same move after success.
                    if (pinCode != null) {
                        mProgressDialog.setMessage(R.string.simple_string_tip_sync_private_album)
                        viewModel.move2Private(getSelectedMedia(), mediaListCallback)
                    } else if (it is AppCompatActivity) {
                        // Kept in saved state so that onViewPrepared can reattach pinCallback to
                        // the PinFragment after recreation.
                        showPinFragment = true
                        PinFragment.newInstance(true).apply {
                            setCallback(pinCallback)
                            // Added to R.id.fragment_container, tagged with the PinFragment class
                            // name.
                            it.addFragment(
                                this,
                                R.id.fragment_container,
                                PinFragment::class.simpleName
                            )
                        }
                    }
                }
            }
        }


    }


    private fun onModify() {
        if (AndroidVersion.isAtLeastR()) {
            // Below R the trash already happened in reqWritePermission, so code 4 only leaves
            // select mode there.
            viewModel.markMediaTrashed(pendingItems)
        }
        exitSelectMode()
    }

    private fun onMoveTo() {
        // Reached through code 5, which mediaListCallback.onMediaAdded requests on R and later.
        viewModel.confirmMoveMediaToPrivate(pendingItems)
        exitSelectMode()
    }

    private fun onPasteTo() {
        // With no picked album the call is skipped and select mode stays on.
        targetAlbum?.let {
            viewModel.move2Album(it, pendingItems, mediaListCallback)
            exitSelectMode()
        }
    }

    private fun launchPicker(requestCode: Int) {
        val intent = Intent(context, GalleryPickerActivity::class.java)
        // Any image in the selection turns movie folders off: two videos give supportMoviesDir
        // true, one image plus videos gives false.
        val selected = getSelectedMedia().any {
            it is ImageItem
        }
        val bundle = arguments ?: Bundle()
        val supportMovies: Boolean = !selected
        bundle.putBoolean("supportMoviesDir", supportMovies)
        bundle.putBoolean("key-select-album", true)
        bundle.putInt("args-media-type", 1)
        // Removes the key from the fragment's own arguments as well, since the same bundle is
        // used.
        bundle.remove("key-album-name")
        intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

    override fun isSelectMode(): Boolean {
        return inSelectMode
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped; pendingItems keeps its items until the next
        // flow replaces them.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Code 9 comes from the action_visible_to_private menu item and moves the selection
            // into the picked album.
            9 -> {
                data?.run {
                    getParcelableExtra<AlbumItem>("key-result-pick-album")?.let {
                        targetAlbum = it
                        mProgressDialog.setMessage(R.string.simple_string_add_to_album)
                        pendingItems.clear()
                        pendingItems.addAll(getSelectedMedia())
                        if (AndroidVersion.isAtLeastR()) {
                            try {
                                // On R and later the move waits for code 8, which calls onPasteTo
                                // with the album stored above.
                                requestModifyPermission(
                                    this@BaseControlMediaFragment,
                                    pendingItems,
                                    8
                                )
                            } catch (exception: RuntimeException) {
                                // A failed request is only logged; nothing is moved and select
                                // mode stays on.
                                Log.e(
                                    "BaseControlMediaFragment",
                                    "Request modify permission failed: $exception"
                                )
                            }
                        } else {
                            viewModel.move2Album(it, pendingItems, mediaListCallback)
                        }

                    }
                }
            }
            // Code 2 means the delete permission from reqWritePermission was granted.
            2 -> {
                viewModel.dropMedia(pendingItems)
                exitSelectMode()
            }
            5 -> onMoveTo()
            8 -> onPasteTo()
            4 -> onModify()
            // Code 16 copies the current selection, not pendingItems, and does not leave select
            // mode here; the progress observer does that when the work finishes.
            16 -> {
                data?.run {
                    getParcelableExtra<AlbumItem>("key-result-pick-album")?.let {
                        mProgressDialog.setMessage(R.string.simple_string_tip_add_to_private_album)
                        viewModel.copy2Album(it, getSelectedMedia().toMutableList())
                    }
                }
            }
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity takes precedence over the fragment itself as the provider.
        if (activity is DetailActivityProvider) {
            mediaCallback = activity as DetailActivityProvider
        } else if (this is DetailActivityProvider) {
            mediaCallback = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave the recycler check off and the collage button on.
        arguments?.apply {
            showRecyclerCheck = getBoolean("key-show-recycler_check", false)
            showCollageButton = getBoolean("key-show-collage-btn", true)
        }
    }

    private val menuCallback = object : ToolbarListener {
        override fun onShowDialog() {
            context?.let {
                // The dialog's choice is passed on unchanged, so true moves to the recycle bin and
                // false deletes.
                it.showDeleteDialog(showRecyclerCheck) { isZoom ->
                    reqWritePermission(isZoom)
                }
            }
        }

        override fun onPopupMenu(view: View) {
            activity?.let {
                val popup = PopupMenu(it.themedContext(), view)
                popup.inflate(getMenuRes())
                popup.setOnMenuItemClickListener(menuItemListener)
                popup.show()
            }
        }

        override fun onCollage() {
            context?.run {
                Analytics.logEvent(this, "multi_select_collage")
            }
            // Select mode ends right after the collage starts, without waiting for its result.
            startCollage(getSelectedMedia())
            exitSelectMode()
        }

        override fun onShareImages() {
            val uris = ArrayList<Uri>()
            context?.let {
                // Items whose getMediaUri returns null are left out of the share.
                getSelectedMedia().forEach { mediaItem ->
                    mediaItem.getMediaUri()?.let { uri ->
                        uris.add(uri)
                    }
                }
            }
            shareMedias(uris, "image/*")
        }

        override fun onSelectAllChanged(isSelectAll: Boolean) {
            mProgressDialog.setMessage(R.string.data_string_processing)
            // isSelectAll is passed to add2Favorite as given.
            viewModel.add2Favorite(getSelectedMedia(), isSelectAll)
        }
    }

    /**
     * Subclasses may return their own ToolbarListener; it is attached to the bar in
     * onViewPrepared.
     */
    open fun getMenuCallback(): ToolbarListener {
        return menuCallback
    }

    private val menuItemListener = PopupMenu.OnMenuItemClickListener { item ->
        when (item?.itemId) {
            R.id.action_visible_to_private -> {
                launchPicker(9)
            }
            R.id.action_add_to_private -> {
                addToPrivate()
            }
            R.id.action_add_album -> {
                launchPicker(16)
            }
        }
        // Returns false for every item, including the ones handled above.
        false
    }


    private val pinCallback = object : PinCallback {
        override fun onPinSuccess() {
            // Cleared first so that a later recreation does not reattach this callback.
            showPinFragment = false
            mProgressDialog.setMessage(R.string.simple_string_tip_sync_private_album)
            viewModel.move2Private(getSelectedMedia(), mediaListCallback)
        }
    }

    private val mediaListCallback = object : MediaListListener {
        override fun onMediaAdded(mediaList: MutableList<MediaItem>) {
            // The moved items replace pendingItems; on R and later code 5 then runs onMoveTo,
            // which confirms the move and leaves select mode.
            pendingItems.clear()
            pendingItems.addAll(mediaList)
            if (AndroidVersion.isAtLeastR()) {
                requestWritePermission(
                    this@BaseControlMediaFragment,
                    pendingItems,
                    5
                )
            } else {
                viewModel.confirmMoveMediaToPrivate(pendingItems)
                exitSelectMode()
            }
        }

        override fun onMediaListReplaced(
            oldList: MutableList<MediaItem>,
            newList: MutableList<MediaItem>
        ) {
            super.onMediaListReplaced(oldList, newList)
            if (AndroidVersion.isAtLeastR()) {
                // On R and later a failure toast is shown when oldList is as large as the current
                // selection; the dialog closes either way and select mode stays on.
                if (oldList.size == selectedItems.size) {
                    if (context != null) {
                        Toast.makeText(context, R.string.simple_string_tip_move_to_fail, Toast.LENGTH_SHORT).show()
                    }
                }
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss()
                }
            } else {
                // Below R the move is complete, so select mode ends and the view model swaps old
                // items for new ones.
                exitSelectMode()
                viewModel.removeAndAddItems(oldList, newList)
            }
        }
    }

    override fun onViewPrepared(view: View) {
        super.onViewPrepared(view)
        val context = view.context
        // A new dialog is made for each view, so later calls use this view's context.
        mProgressDialog = ProgressDialog(context)
        // After recreation the existing PinFragment still holds the callback of the old fragment
        // instance, so it is pointed at this instance's pinCallback.
        if (showPinFragment) {
            val fragmentList = activity?.supportFragmentManager
            fragmentList?.forEachFragment {
                if (it is PinFragment) {
                    it.setCallback(pinCallback)
                }
            }
        }
        // The layout must contain R.id.bottom_select_control_bar, or the lateinit field is never
        // set.
        mSelectBottomControlBar = view.findViewById(R.id.bottom_select_control_bar)
        mSelectBottomControlBar.applyConfig(DataConfig.getConfig())
        mSelectBottomControlBar.setMCallback(getMenuCallback())
        mSelectBottomControlBar.setShowCollage(showCollageButton)
        // Restores the bar when select mode came back from saved state.
        if (inSelectMode) {
            mSelectBottomControlBar.setVisibility(View.VISIBLE)
            mSelectBottomControlBar.updateSelected(getSelectedMedia())
        }

        val processLiveData = viewModel.progressData
        processLiveData.observe(viewLifecycleOwner) { progressResult ->
            if (!isSelectMode()) return@observe
            when {
                // With a total of 12 the dialog gets max 12 and shows "0 / 12".
                progressResult.isStarted() -> {
                    mProgressDialog.setMax(progressResult.getTotal())
                    mProgressDialog.setProgress(0)
                    mProgressDialog.setProgressText("0 / ${progressResult.getTotal()}")
                    mProgressDialog.show()
                }

                progressResult.isFinished() -> {
                    // Leaving select mode also hides the bar through notifySelectMode.
                    exitSelectMode()
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss()
                    }
                }

                else -> {
                    // Updates only while the dialog is showing, for example "5 / 12".
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.setProgress(progressResult.getProgress())
                        mProgressDialog.setProgressText("${progressResult.getProgress()} / ${progressResult.getTotal()}")
                    }
                }
            }
        }
    }

    override fun notifySelectMode(isShow: Boolean) {
        super.notifySelectMode(isShow)
        // Both flags follow isShow, so they are always saved with the same value.
        inSelectMode = isShow
        showZoom = isShow
        if (isShow) {
            mSelectBottomControlBar.setVisibility(View.VISIBLE)
        } else {
            mSelectBottomControlBar.setVisibility(View.GONE)
        }
    }

    override fun onItemClicked(view: View, position: Int) {
        // The view and position are stored first; detail opens only while attached to an activity.
        selectedView = view
        sharePosition = position
        activity?.run {
            openDetail(selectedView!!, sharePosition)
        }
    }

    fun isZoomVisible(): Boolean {
        return showZoom
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The keys are prefixed with the subclass name, so they read like
        // "<SimpleName>key-in-select-mode". restoreExtraState must build them the same way.
        val name = this::class.java.simpleName
        outState.putBoolean(name + "key-in-select-mode", inSelectMode)
        outState.putBoolean(name + "key-show-zoom", showZoom)
        outState.putInt(name + "key-share-position", sharePosition)
        outState.putBoolean(name + "key-show-set-pin-fragment", showPinFragment)
        // The shared progress state is reset on every save.
        viewModel.resetProgress()
    }

    override fun restoreExtraState(savedInstanceState: Bundle) {
        super.restoreExtraState(savedInstanceState)
        val name = this::class.java.simpleName
        inSelectMode = savedInstanceState.getBoolean(name + "key-in-select-mode", false)
        showZoom = savedInstanceState.getBoolean(name + "key-show-zoom", false)
        // A bundle without this key gives 0, not the initial -1.
        sharePosition = savedInstanceState.getInt(name + "key-share-position")
        showPinFragment = savedInstanceState.getBoolean(name + "key-show-set-pin-fragment")
    }


}
