/*
 * Shows one camera media item on a detail page, with a play button, a strip of video frame
 * thumbnails that doubles as a seek bar, a mute toggle and a bottom bar for details, share, delete
 * and a more menu. Playback callbacks from the base class update the play button and scroll the
 * strip. Dragging the strip pauses the video, turns the scroll offset back into a progress
 * fraction and seeks. The flags isPausedByUser, isSeekingByUser, wasPausedBeforeSeek and
 * showDetailComplete are shared by these callbacks and decide whether the bars auto-hide and
 * whether playback resumes after a drag. Before Android Q, rename and delete go straight to
 * DetailViewModel; from Q on they first ask for permission and finish in onActivityResult.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.BottomControlCallback
import listener.ItemChangeListener
import app.dialog.MediaInfoFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ext.moveToPrivateAlbum
import com.fenvaro.photos.gallery.simple.ext.requestTrashPermission
import com.fenvaro.photos.gallery.simple.ext.requestWritePermission
import com.fenvaro.photos.gallery.simple.ext.setMediaAs
import com.fenvaro.photos.gallery.simple.ext.shareMedia
import com.fenvaro.photos.gallery.simple.ext.showDetailsDialog
import com.fenvaro.photos.gallery.simple.ext.themedContext
import com.fenvaro.photos.gallery.simple.ui.showDeleteDialog
import com.fenvaro.photos.gallery.simple.ui.showRenameDialog
import com.fenvaro.photos.gallery.simple.ui.detail.DetailBaseFragment
import com.fenvaro.photos.gallery.simple.viewmodel.DetailViewModel
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import com.fenvaro.photos.gallery.simple.widget.video.frame.VideoThumbnailView
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import app.prefs.HomePageState
import util.AndroidVersion
import util.TimeFormatter
import config.GiftConfig
import gift.GiftUtils
import promotion.GiftHelper
import kotlin.math.abs

class VideoDetailFragment : DetailBaseFragment() {
    /**
     * Gives the property's getter a JVM name that differs from the getViewModel() method declared
     * further down.
     */
    @get:JvmName("detailViewModel")
    private val viewModel: DetailViewModel by activityViewModels()
    private lateinit var toolbar: Toolbar
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var bottomControlBarLayout: DetailBottomControlBar
    private lateinit var ivPlay: AppCompatImageView
    private lateinit var videoProgressLayout: ViewGroup
    private lateinit var totalTimeTv: TextView
    private lateinit var currentTimeTv: TextView
    private lateinit var thumbnailList: VideoThumbnailView
    private lateinit var seekBarLayout: View

    /**
     * Read from preferences in onAttach, then pushed to PlayerController in initViews, so the
     * saved mute state applies before any playback.
     */
    private var isMuted = false
    private lateinit var preferenceManager: HomePageState
    private lateinit var ivMute: AppCompatImageView
    /**
     * Set from VideoItem.duration in showItem; used to label the total time and to turn a seek
     * fraction into a time.
     */
    private var durationMs = 0L
    /**
     * True whenever playback is not running because of the user, a stop, or a newly shown item;
     * onScrolled seeks only while it is true, and the auto-hide in onPlaybackStarted is cancelled
     * by it.
     */
    private var isPausedByUser = false
    /**
     * Scrollable length of all thumbnails, item width times count; set in showItem and again
     * whenever the strip reports a new item width.
     */
    private var thumbnailTotalWidth = 0
    /**
     * True from a finger down on the strip until its scroll goes idle.
     */
    private var isSeekingByUser = false
    /**
     * Pause state captured at finger down, so a seek ends in the same play or pause state it
     * started in.
     */
    private var wasPausedBeforeSeek: Boolean = false

    // Set once the bars were toggled for the current item; keeps them from being auto-hidden
    private var showDetailComplete = false
    /**
     * Held between requestRename and the request code 3 result in onActivityResult, which reads
     * them back.
     */
    private lateinit var newItemName: String
    private lateinit var newItemPath: String

    /**
     * Copies the new name and path onto the current item only when the ids match, so a rename that
     * finishes after the user moved to another item leaves that item alone.
     */
    private val itemUpdateListener: ItemChangeListener = object : ItemChangeListener {
        override fun onItemChanged(newItem: MediaItem) {
            currentItem2?.run {
                if (id == newItem.id) {
                    displayName = newItem.displayName
                    path = newItem.path
                }
            }
        }
    }

    private val onTouchListener: BottomControlCallback = object : BottomControlCallback {
        override fun onDetails() {
            currentItem2?.let { item ->
                showDetailsDialog(item)
            }
        }

        // The popup is built only while an activity is attached; show() is called on the let
        // result, so nothing appears when activity is null.
        override fun onMore(view: View) {
            activity?.let {
                PopupMenu(it.themedContext(), view).apply {
                    inflate(R.menu.cgallery_camera_detail_more)
                    setOnMenuItemClickListener(menuItemListener)
                }
            }?.show()
        }

        override fun onShare() {
            context?.let { context ->
                currentItem2?.apply {
                    this@VideoDetailFragment.shareMedia(uri(), mimeType)
                }
            }
        }

        // Asks for confirmation first; deleteCurrentItem runs only from the dialog's positive
        // callback.
        override fun onDelete() {
            context?.let { context ->
                context.showDeleteDialog(false) {
                    deleteCurrentItem()
                }
            }
        }
    }

    /**
     * Handles the more menu for the current item and does nothing when there is none; it returns
     * false for every item.
     */
    private val menuItemListener = PopupMenu.OnMenuItemClickListener { menuItem ->
        currentItem2?.let { item ->
            when (menuItem?.itemId) {
                R.id.cgallery_detail_more_info -> {
                    MediaInfoFragment.newInstance(item)
                        .show(parentFragmentManager, MediaInfoFragment::class.simpleName)
                }

                R.id.cgallery_detail_more_rename -> {
                    context?.showRenameDialog(item) { newName, newPath ->
                        requestRename(item, newName, newPath)
                    }
                }

                R.id.cgallery_detail_more_set_as -> {
                    setMediaAs(this, item)
                }

                R.id.cgallery_detail_more_private -> {
                    moveToPrivateAlbum(item)
                }
            }
        }
        false
    }

    override val bottomBarView: ViewGroup
        get() = bottomControlBarLayout

    /**
     * For videos, the play button and progress strip are shown exactly when the bars are hidden.
     * Setting showDetailComplete stops the pending auto-hide from onPlaybackStarted once the user
     * has toggled the bars themselves.
     */
    override fun applyBarsVisibility(visible: Boolean) {
        super.applyBarsVisibility(visible)
        showDetailComplete = true
        if (currentItem2 is VideoItem) {
            ivPlay.isVisible = !visible
            videoProgressLayout.isVisible = !visible
        }
    }

    override val topBarView: ViewGroup
        get() = toolbar

    override fun isTransitionEnabled(): Boolean {
        return false
    }

    override fun hasDismissableContent(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.cgallery_fragment_camera_video_detail
    }

    /**
     * Resets per-item state: isPausedByUser is true until playback starts, and showDetailComplete
     * is cleared so auto-hide can fire again. Titles are set in a post so they are applied after
     * the view is laid out, and dateModified is multiplied by 1000 before formatting.
     */
    override fun showItem(item: MediaItem?) {
        isPausedByUser = true
        showDetailComplete = false
        item?.apply {
            titleView.post {
                titleView.text = title ?: TimeFormatter.formatDateTitle(dateModified * 1000)
                subtitleView.text = TimeFormatter.formatDate(dateModified * 1000)
            }
            updatePlayerVisibility(item is VideoItem)
            if (item is VideoItem) {
                durationMs = (item as VideoItem).duration
                ivPlay.isSelected = false
                totalTimeTv.text = TimeFormatter.formatDuration(durationMs)
                currentTimeTv.text = TimeFormatter.formatDuration(0)

                // One thumbnail per two seconds of video, between 1 and 20
                val seconds = durationMs / 1000
                val timeInterval = seconds / 2
                // Example: 90 s gives 45, capped to 20; 25 s gives 12; a 1 s clip gives 0, raised
                // to 1.
                val thumbnailCount = if (timeInterval >= 20) {
                    20
                } else {
                    if (timeInterval > 0) {
                        timeInterval.toInt()
                    } else {
                        1
                    }
                }
                thumbnailTotalWidth = thumbnailList.mItemWidth * thumbnailCount
                uri().run {
                    // endUs is in microseconds, hence durationMs * 1000.
                    thumbnailList.loadFrames(
                        uri = this,
                        startUs = 0,
                        endUs = durationMs * 1000,
                        itemCount = thumbnailCount
                    )
                }
            }
        }
    }

    /**
     * Turns playback progress into a strip position. Position 0 covers mHalfScreenWidth pixels and
     * each later position covers mItemWidth pixels. Example: item width 100, half width 540, total
     * 2000, progress 0.5 gives a target of 1000, adjusted to 460, so position 5 at offset 60.
     */
    override fun onPlaybackProgress(currentMs: Long, totalMs: Long) {
        currentTimeTv.text = TimeFormatter.formatDuration(currentMs)
        val manager = thumbnailList.layoutManager as LinearLayoutManager
        val progress = currentMs * 1.0f / totalMs
        val targetScrollX = thumbnailTotalWidth * progress
        val position: Int
        val pixelOffset: Float
        if (targetScrollX <= thumbnailList.mHalfScreenWidth) {
            position = 0
            pixelOffset = targetScrollX
        } else {
            val adjustedScrollX = targetScrollX - thumbnailList.mHalfScreenWidth
            position = (adjustedScrollX / thumbnailList.mItemWidth).toInt() + 1
            pixelOffset = adjustedScrollX % thumbnailList.mItemWidth
        }
        // The offset is negated to place the item's left edge pixelOffset pixels before the list
        // start, matching how onScrolled reads item.left back.
        manager.scrollToPositionWithOffset(position, -pixelOffset.toInt())
    }

    override fun onPlaybackEnded() {
        super.onPlaybackEnded()
        totalTimeTv.text = TimeFormatter.formatDuration(durationMs)
    }

    override fun onPlaybackPaused() {
        super.onPlaybackPaused()
        ivPlay.isSelected = false
        isPausedByUser = true
    }

    override fun onPlaybackStopped() {
        super.onPlaybackStopped()
        isPausedByUser = true
        ivPlay.isSelected = false
        currentTimeTv.text = TimeFormatter.formatDuration(0L)
        thumbnailList.scrollToPosition(0)
    }

    /**
     * Marks the button as playing. If the bars are hidden, it schedules a simulated tap after 2000
     * ms. The conditions are checked again inside the delay because the user may pause, seek or
     * toggle the bars before then.
     */
    override fun onPlaybackStarted() {
        ivPlay.isSelected = true
        isPausedByUser = false
        if (!barsVisible) {
            ivPlay.postDelayed({
                if (!barsVisible && !isPausedByUser && !isSeekingByUser && !showDetailComplete) {
                    // A tap on the page hides the bars.
                    pagerListener.onTap()
                }
            }, 2000)
        }
    }

    override fun initViews(view: View) {
        bottomControlBarLayout = view.findViewById(R.id.cgallery_camera_simple_detail_bottom_bar)
        bottomControlBarLayout.setMCallback(onTouchListener)
        titleView = view.findViewById(R.id.tv_title)
        subtitleView = view.findViewById(R.id.tv_subtitle)
        ivPlay = view.findViewById(R.id.cgallery_camera_simple_detail_play_btn)
        // isSelected means playing. A click pauses or resumes through the current detail fragment
        // and then flips the state; it does nothing when there is no current detail fragment.
        ivPlay.setOnClickListener {
            currentDetailFragment?.let { fragment ->
                if (it.isSelected) {
                    fragment.pauseVideoIfPlaying()
                } else {
                    fragment.resumeVideoIfPaused()
                }
                isPausedByUser = it.isSelected
                it.isSelected = !it.isSelected
            }
        }
        videoProgressLayout = view.findViewById(R.id.video_progress_layout)
        totalTimeTv = view.findViewById(R.id.video_progress_total_time)
        currentTimeTv = view.findViewById(R.id.video_progress_current_time)
        thumbnailList = view.findViewById(R.id.video_thumb_list)
        seekBarLayout = view.findViewById(R.id.video_time_layout)
        setupThumbList(thumbnailList)
        ivMute = view.findViewById(R.id.cgallery_detail_video_mute)
        // Selected means sound on, the inverse of isMuted.
        ivMute.isSelected = !isMuted
        val controller = PlayerController.getInstance(ivMute.context)
        controller.setMuted(isMuted)
        ivMute.setOnClickListener {
            isMuted = !isMuted
            ivMute.isSelected = !isMuted
            preferenceManager.setVideoMuted(isMuted)
            controller.setMuted(isMuted)
            // Audio focus is released when muting or when nothing plays, and requested with
            // AUDIOFOCUS_GAIN only when unmuting during playback.
            val manager = audioManager
            if (isMuted || !controller.isPlaying()) {
                manager?.abandonAudioFocus(null)
            } else {
                manager?.requestAudioFocus(
                    null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN
                )
            }
        }
        toolbar = view.findViewById(R.id.cgallery_camera_simple_detail_toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
            // Zero animations suppress the exit transition of the activity.
            activity?.overridePendingTransition(0, 0)
        }
        // The gift menu item is bound only when gifts are enabled and not hidden; its visibility
        // then comes from GiftConfig.
        if (GiftUtils.isGiftEnabled(toolbar.context) && !GiftHelper.isGiftHidden()) {
            activity?.apply {
                val giftItem = toolbar.menu.findItem(R.id.cgallery_detail_gift)
                val giftSwitchView = giftItem.actionView as GiftSwitchView
                giftSwitchView.bindLifecycle(viewLifecycleOwner)
                GiftHelper.bindGiftSwitch(this, giftItem, giftSwitchView)
                giftItem.isVisible = GiftConfig.isGiftVisible()
            }
        }
    }

    /**
     * onAttach runs before the view is created, so preferenceManager and isMuted are ready when
     * initViews and the mute listener use them.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        preferenceManager = HomePageState.getInstance(context)
        isMuted = preferenceManager.isVideoMuted()
    }

    private fun getViewModel(): DetailViewModel {
        return viewModel
    }

    private fun setupThumbList(thumbnailList: VideoThumbnailView) {
        // Keeps thumbnailTotalWidth in step with the strip's measured item width, which can differ
        // from the value used in showItem.
        thumbnailList.setMItemWidthChangeListener(object :
            VideoThumbnailView.OnItemWidthChangeListener {
            override fun onItemWidthChanged(itemWidth: Int, itemCount: Int) {
                thumbnailTotalWidth = itemWidth * itemCount
            }
        })
        // Returns false so the RecyclerView still receives the events and scrolls. Finger down
        // pauses playback and shows the time overlay, and finger up hides the overlay after 1000
        // ms.
        thumbnailList.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    wasPausedBeforeSeek = isPausedByUser
                    seekBarLayout.isVisible = true
                    currentDetailFragment?.pauseVideoIfPlaying()
                    ivPlay.isSelected = false
                    isSeekingByUser = true
                    isPausedByUser = true
                }
                MotionEvent.ACTION_UP -> {
                    seekBarLayout.postDelayed({
                        seekBarLayout.isVisible = false
                    }, 1000)
                }
            }
            false
        }
        thumbnailList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Seeking ends when the scroll settles, including after a fling, not at finger up.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isSeekingByUser = false
                    // Resume only if the video was playing before the user started seeking
                    if (isPausedByUser && !wasPausedBeforeSeek) {
                        // After 400 ms, playback resumes and wasPausedBeforeSeek is set to true,
                        // so a later idle state without a new touch does not resume again.
                        seekBarLayout.postDelayed({
                            currentDetailFragment?.resumeVideoIfPaused()
                            ivPlay.isSelected = true
                            isPausedByUser = false
                            wasPausedBeforeSeek = true
                        }, 400)
                    }
                }
            }

            // Inverse of onPlaybackProgress. Example with half width 540 and item width 100: first
            // visible position 5 at left -60 gives 540 + 4*100 + 60 = 1000 px, which is 0.5 of a
            // 2000 px strip. A null view counts as 0.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as LinearLayoutManager
                val pos = manager.findFirstVisibleItemPosition()
                val item = manager.findViewByPosition(pos)
                val scrollX = if (item != null) {
                    if (pos < 1) {
                        abs(item.left)
                    } else {
                        val itemBefore = pos - 1
                        thumbnailList.mHalfScreenWidth + itemBefore * thumbnailList.mItemWidth + abs(
                            item.left
                        )
                    }
                } else {
                    0
                }
                val progress = scrollX * 1.0f / thumbnailTotalWidth
                // Scrolls that onPlaybackProgress causes during playback happen while
                // isPausedByUser is false, so they do not seek back into the video.
                if (isPausedByUser) {
                    currentDetailFragment?.seekVideoLayout(progress)
                    currentTimeTv.text = TimeFormatter.formatDuration((durationMs * progress).toLong())
                }
            }
        })
    }

    private fun updatePlayerVisibility(showPlayer: Boolean) {
        // Player controls show only for videos while the bars are hidden.
        if (showPlayer && !barsVisible) {
            ivPlay.isVisible = true
            videoProgressLayout.isVisible = true
        } else {
            ivPlay.isVisible = false
            videoProgressLayout.isVisible = false
        }
    }

    /**
     * From Q on, the rename waits for the write permission result; before Q it renames directly,
     * with itemUpdateListener refreshing the shown item.
     */
    private fun requestRename(item: MediaItem, newName: String, newPath: String) {
        val requests = listOf(item)
        if (AndroidVersion.isAtLeastQ()) {
            // Save the pending info so we can act on it in our activity result
            newItemName = newName
            newItemPath = newPath

            // 3: rename request code
            requestWritePermission(requests, 3)
        } else {
            getViewModel().renameMedia(
                item,
                newName,
                newPath,
                itemChangeListener = itemUpdateListener
            )
        }
    }

    /**
     * From Q on, the item goes through a trash permission request; before Q it is deleted
     * permanently without trash.
     */
    private fun deleteCurrentItem() {
        currentItem2?.let { media ->
            val requests = listOf(media)
            if (AndroidVersion.isAtLeastQ()) {
                // 2: delete request code
                requestTrashPermission(this, requests, 2)
            } else {
                getViewModel().deleteMediaForever(requests)
            }
        }
    }

    /**
     * Acts only on RESULT_OK and on whatever item is current when the result arrives. Code 2 marks
     * that item trashed, and code 3 renames it with the name and path saved by requestRename.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            currentItem2?.run {
                when (requestCode) {
                    2 -> {
                        if (AndroidVersion.isAtLeastQ()) {
                            getViewModel().markMediaTrashed(listOf(this))
                        }
                    }

                    3 -> {
                        getViewModel().renameMedia(
                            this,
                            newItemName,
                            newItemPath,
                            itemChangeListener = itemUpdateListener
                        )
                    }
                }
            }
        }
    }

    companion object {
        fun create() = VideoDetailFragment()
    }
}
