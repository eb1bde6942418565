/*
 * Runs the detail screen for a single media item. It fills the toolbar title and date, routes the
 * bottom bar's more, details, share and delete actions, and drives a play button and time labels
 * when the item is a video. The base class calls showItem when an item is shown and the playback
 * hooks as a video plays. On Android R and later, delete and rename first ask for permission with
 * request codes 2 and 3. Both finish in onActivityResult, and a rename reads back the name and
 * path stored in fields before the request. itemChangeListener gets the rename result and
 * refreshes the titles.
 */
package com.fenvaro.photos.gallery.common.lib.ui.view

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import callback.BottomControlCallback
import listener.ItemChangeListener
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ext.openMediaWith
import com.fenvaro.photos.gallery.simple.ext.themedContext
import com.fenvaro.photos.gallery.simple.ext.printMedia
import com.fenvaro.photos.gallery.simple.ext.requestTrashPermission
import com.fenvaro.photos.gallery.simple.ext.requestWritePermission
import com.fenvaro.photos.gallery.simple.ext.shareMedia
import com.fenvaro.photos.gallery.simple.ext.showDetailsDialog
import com.fenvaro.photos.gallery.simple.ui.detail.DetailBaseFragment
import com.fenvaro.photos.gallery.simple.ui.showDeleteDialog
import com.fenvaro.photos.gallery.simple.ui.showRenameDialog
import com.fenvaro.photos.gallery.simple.viewmodel.DetailViewModel
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import app.dialog.MediaInfoFragment
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import util.AndroidVersion
import util.TimeFormatter
import config.GiftConfig
import gift.GiftUtils

class MediaDetailFragment : DetailBaseFragment() {
    /**
     * activityViewModels scopes this to the host activity, so delete, trash and rename calls all
     * reach the activity's single DetailViewModel.
     */
    private val viewModel: DetailViewModel by activityViewModels()

    /**
     * Passed to renameMedia. It copies the new name, path and title onto the shown item only when
     * the ids match, so a result for any other item leaves the screen as it is.
     */
    private val itemChangeListener = object : ItemChangeListener {
        override fun onItemChanged(newItem: MediaItem) {
            currentItem2?.let { item ->
                if (item.id == newItem.id) {
                    item.displayName = newItem.displayName
                    item.path = newItem.path
                    item.title = newItem.title
                    updateTitles(item)
                }
            }
        }
    }

    private lateinit var toolbar: Toolbar
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var bottomControlBar: DetailBottomControlBar
    private lateinit var playButton: AppCompatImageView
    private lateinit var videoProgressLayout: ViewGroup
    private lateinit var totalTimeView: TextView
    private lateinit var currentTimeView: TextView

    /**
     * isPaused, isHidden and isSeeking each stop autoHideControls while true.
     */
    private var isPaused = false
    private var isHidden = false
    private var isSeeking = false
    private var videoDuration = 0L
    /**
     * Set only by renameItem on Android R and later, and read for request code 3. Reading them
     * before renameItem has run throws UninitializedPropertyAccessException.
     */
    private lateinit var newItemName: String
    private lateinit var newItemPath: String

    /**
     * Every new item resets the flags to paused and not hidden. A null item resets only the flags
     * and leaves the views unchanged.
     */
    override fun showItem(item: MediaItem?) {
        isPaused = true
        isHidden = false
        item?.let {
            // Posted to the view's queue, so the titles are set after this call returns rather
            // than inside it.
            titleView.post { updateTitles(it) }
            val isVideo = it is VideoItem
            setVideoControlsVisible(isVideo)
            if (isVideo) {
                videoDuration = (it as VideoItem).duration
                // An unselected play button means not playing. The total label shows the full
                // duration from the start.
                playButton.setSelected(false)
                totalTimeView.text = TimeFormatter.formatDuration(videoDuration)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_simple_detail

    override fun isTransitionEnabled(): Boolean = false

    override fun hasDismissableContent(): Boolean = false

    override fun initViews(view: View) {
        toolbar = view.findViewById(R.id.camera_simple_detail_toolbar)
        toolbar.setNavigationOnClickListener(::onNavigateBack)
        // The gift action view is set up only when GiftUtils does not restrict this context,
        // GiftConfig is enabled and an activity is attached.
        if (!GiftUtils.isRestricted(toolbar.context)) {
            if (GiftConfig.isEnabled()) {
                activity?.let { activity ->
                    val menuItem = toolbar.menu.findItem(R.id.menu_gift)
                    // The cast throws if the menu_gift action view is not a GiftSwitchView. It is
                    // bound to the lifecycle before it is shown.
                    val actionView = menuItem.actionView as GiftSwitchView
                    actionView.bindLifecycle(lifecycle)
                    GiftUtils.showGift(activity, actionView)
                }
            }
        }
        titleView = view.findViewById(R.id.tv_title)
        subtitleView = view.findViewById(R.id.tv_subtitle)
        bottomControlBar = view.findViewById(R.id.camera_simple_detail_bottom_bar)
        // controlBarCallback is declared further down but is a property initialiser, so it is
        // already set when initViews runs.
        bottomControlBar.setMCallback(controlBarCallback)
        playButton = view.findViewById(R.id.camera_simple_detail_play_btn)
        playButton.setOnClickListener(::onPlayButtonClick)
        videoProgressLayout = view.findViewById(R.id.video_progress_layout)
        totalTimeView = view.findViewById(R.id.video_progress_total_time)
        currentTimeView = view.findViewById(R.id.video_progress_current_time)
    }

    override fun onPlaybackStarted() {
        playButton.setSelected(true)
        isPaused = false
        if (!isVideoPlaying()) {
            // The hide is checked again after 2000 ms, using the flags as they are when it fires.
            playButton.postDelayed({
                autoHideControls()
            }, 2000)
        }
    }

    override fun onPlaybackStopped() {
        super.onPlaybackStopped()
        isPaused = true
        playButton.setSelected(false)
        // Stopping resets the elapsed label to zero.
        currentTimeView.text = TimeFormatter.formatDuration(0)
    }

    override fun onPlaybackProgress(progress: Long, duration: Long) {
        // Each tick rewrites only the elapsed label, and the total label keeps videoDuration.
        currentTimeView.text = TimeFormatter.formatDuration(progress)
    }

    override fun onPlaybackEnded() {
        super.onPlaybackEnded()
        totalTimeView.text = TimeFormatter.formatDuration(videoDuration)
    }

    override fun applyBarsVisibility(areBarsVisible: Boolean) {
        super.applyBarsVisibility(areBarsVisible)
        isHidden = true
        val currentItem = currentItem2
        if (currentItem != null && currentItem is VideoItem) {
            // Only a video item changes these two views. For other items they stay as
            // setVideoControlsVisible left them.
            playButton.visibility = if (areBarsVisible) View.GONE else View.VISIBLE
            videoProgressLayout.visibility = if (areBarsVisible) View.GONE else View.VISIBLE
        }
    }

    private fun updateTitles(item: MediaItem) {
        titleView.text = item.title
        val time = item.dateTaken
        subtitleView.text = TimeFormatter.formatDate(time)
    }

    private fun onNavigateBack(view: View) {
        activity?.onBackPressed()
        // Passing 0, 0 turns off the transition animation for the back navigation.
        activity?.overridePendingTransition(0, 0)
    }

    private fun onPlayButtonClick(view: View) {
        // With no current detail page the click does nothing. The selected state is read before it
        // flips, so a selected button pauses and an unselected one resumes.
        val detailFragment = currentDetailFragment ?: return
        val isSelected = view.isSelected
        val isPaused = if (isSelected){
            detailFragment.pauseVideoIfPlaying()
            true
        }else{
            detailFragment.resumeVideoIfPaused()
            false
        }
        this.isPaused = isPaused
        view.isSelected = !isSelected
    }

    private fun setVideoControlsVisible(isSingleVideo: Boolean) {
        // Both controls show only for a video that is not already playing, and every other case
        // hides both.
        if (isSingleVideo && !isVideoPlaying()) {
            playButton.visibility = View.VISIBLE
            videoProgressLayout.visibility = View.VISIBLE
        } else {
            playButton.visibility = View.GONE
            videoProgressLayout.visibility = View.GONE
        }
    }

    private fun autoHideControls() {
        // This runs from the delayed post, so the state may have changed since it was scheduled.
        if (!isVideoPlaying() && !isPaused && !isSeeking && !isHidden) {
            // A tap on the page hides the bars while they show.
            if (!barsVisible) pagerListener.onTap()
        }
    }

    private fun deleteItem() {
        currentItem2?.let { item ->
            val items = listOf(item)
            // On R and later, deletion sends request code 2 and ends in onActivityResult by
            // marking the item trashed. Earlier versions delete it for good at once.
            if (AndroidVersion.isAtLeastR()) {
                requestTrashPermission(this, items, 2)
            } else {
                viewModel.deleteMediaForever(items)
            }
        }
    }

    private val menuItemListener = PopupMenu.OnMenuItemClickListener(::onMenuItemClick)

    private fun onMenuItemClick(item: MenuItem?): Boolean {
        // Returns false for every entry, and does nothing when there is no current item.
        val currentItem = currentItem2 ?: return false
        when (item?.itemId) {
            R.id.detail_more_info -> {
                MediaInfoFragment.newInstance(currentItem)
                    .show(parentFragmentManager, MediaInfoFragment::class.simpleName)
            }

            R.id.detail_more_rename -> {
                context?.let { context ->
                    context.showRenameDialog(
                        currentItem
                    ) { newName, itemPath ->
                        renameItem(currentItem, newName, itemPath)
                    }
                }
            }

            R.id.detail_more_open_with -> {
                activity?.let { activity ->
                    activity.openMediaWith(currentItem)
                }
            }

            R.id.detail_more_print -> {
                printMedia(currentItem)
            }
        }
        return false
    }

    private val controlBarCallback = object : BottomControlCallback {
        override fun onMore(view: View) {
            val activity = activity ?: return
            // The popup uses the activity's themed context and is anchored to the tapped button.
            PopupMenu(activity.themedContext(), view).apply {
                inflate(R.menu.menu_simple_detail_more)
                setOnMenuItemClickListener(menuItemListener)
                show()
            }
        }

        override fun onDetails() {
            currentItem2?.let { item ->
                this@MediaDetailFragment.showDetailsDialog(item)
            }
        }

        override fun onShare() {
            currentItem2?.let { item ->
                this@MediaDetailFragment.shareMedia(item.uri(), item.mimeType)
            }
        }

        override fun onDelete() {
            context?.let { context ->
                context.showDeleteDialog(false) {
                    deleteItem()
                }
            }
        }
    }

    private fun renameItem(item: MediaItem, newName: String, newPath: String) {
        val items = listOf(item)
        // On R and later the name and path are stored and request code 3 asks for write access,
        // and the rename happens when the result returns. Earlier versions rename at once.
        if (AndroidVersion.isAtLeastR()) {
            newItemName = newName
            newItemPath = newPath
            requestWritePermission(
                items,
                3
            )
        } else {
            viewModel.renameMedia(item, newName, newPath, itemChangeListener)
        }
    }

    override val bottomBarView: ViewGroup
        get() = bottomControlBar

    override val topBarView: ViewGroup
        get() = toolbar

    // Request code 2 answers the delete request, 3 the write request for a rename
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code other than RESULT_OK leaves the item untouched.
        when (resultCode) {
            Activity.RESULT_OK -> {
                // Acts on the item that is current when the result arrives, not on the one
                // captured when the request was sent.
                currentItem2?.let { item ->
                    when (requestCode) {
                        // The trash is recorded only on R and later, the same check deleteItem
                        // used before sending code 2.
                        2 -> if (AndroidVersion.isAtLeastR()) {
                            viewModel.markMediaTrashed(listOf(item))
                        }

                        3 -> {
                            viewModel.renameMedia(item, newItemName, newItemPath, itemChangeListener)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Takes no arguments, and the shown item comes later through showItem.
         */
        fun newInstance(): MediaDetailFragment = MediaDetailFragment()
    }
}
