/*
 * Shows the selected media in a swipeable detail pager, with a check button to select or deselect
 * the current item, a play button and a sound toggle for videos. GalleryLiveData.selectedItems
 * fills the pager's list and selectedCount picks the visible page. When maxSelectCount is not 1,
 * albumItems feeds a local selectedItems copy that drives the check state and the title count.
 * Check clicks change that copy at once and post SelectedChangedEvent on EventBus. The EventBus
 * subscription lives from onCreate to onDestroy and delivers minimum video duration updates.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.media.AudioManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.util.EventBusRegistrar
import app.ui.util.ToastUtils
import app.ui.util.UiUtils
import event.MinVideoDurationEvent
import event.SelectedChangedEvent
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.BackgroundFragment
import com.fenvaro.photos.gallery.simple.GalleryAttrs
import com.fenvaro.photos.gallery.simple.GalleryIds
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import com.fenvaro.photos.gallery.simple.GalleryStrings
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ext.isTablet
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Media detail fragment used while selecting: shows the current item with a check button
 * and the number of selected items.
 */
class DetailFragment : DetailBaseFragment(), View.OnClickListener {
    /**
     * The lateinit views below are bound in initViews, so reading them before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var topBar: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var checkBtn: ImageView
    private lateinit var backBtn: ImageView
    private lateinit var playBtn: AppCompatImageView
    private var playIcon: ImageView? = null
    private var playerController: PlayerController? = null

    /**
     * Set by newInstance rather than kept in arguments, so it is carried across recreation only
     * through onSaveInstanceState and restoreState.
     */
    private var maxSelectCount: Int = 0
    private var fullScreen: Boolean = false
    private var statusBarView: View? = null
    private lateinit var toolbarTopView: View
    private lateinit var topView: ViewGroup
    private var minVideoDuration: Long = 0
    private var fullScreenPadding: ViewGroup? = null
    private var soundOn: Boolean = true

    /**
     * A local mirror of albumItems, edited directly on check clicks so the UI does not wait for
     * the LiveData round trip; it stays empty when maxSelectCount is 1.
     */
    private val selectedItems = mutableListOf<MediaItem>()

    /**
     * Cleared only when restoring from saved state, which turns the transition off for a recreated
     * fragment.
     */
    private var canSelect = true

    override fun isTransitionEnabled(): Boolean = canSelect

    private fun isCurrentSelected(): Boolean {
        return currentItem2?.let { selectedItems.contains(it) } ?: false
    }

    /**
     * Toggle video play/pause. Select/deselect is handled separately
     * by [onClick] on [checkBtn].
     */
    private fun onSelectClick(view: View) {
        val fragment = currentDetailFragment ?: return
        // The button's selected state stands for "playing" and is kept in step by
        // onPlaybackStarted, onPlaybackStopped and showItem.
        val wasPlaying = view.isSelected
        if (wasPlaying) {
            fragment.pauseVideoIfPlaying()
        } else {
            fragment.resumeVideoIfPaused()
        }
        view.isSelected = !wasPlaying
    }

    /** Sound button: toggle sound and request or abandon audio focus to match. */
    private fun onSoundClick(view: View) {
        soundOn = !soundOn
        // A selected sound button means muted.
        view.isSelected = !soundOn
        playerController?.setSoundEnabled(soundOn)

        // Focus is requested only when sound is on and a video is playing; any other case releases
        // it.
        if (soundOn && playerController?.isPlaying() == true) {
            audioManager?.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        } else {
            audioManager?.abandonAudioFocus(null)
        }
    }

    /**
     * When a minimum video duration is set, show the check button only for images (not gif),
     * videos that meet the duration requirement and already selected items.
     */
    private fun updateCheckBtn() {
        val isSelected = isCurrentSelected()
        // With no current item the visibility is left as it was, but the selected state is still
        // refreshed.
        currentItem2?.let { mediaItem ->
            val showCheck = minVideoDuration <= 0 ||
                    (mediaItem is ImageItem && !TextUtils.equals(mediaItem.mimeType, "image/gif")) ||
                    (mediaItem is VideoItem && mediaItem.duration >= minVideoDuration) ||
                    isSelected
            // Example: with minVideoDuration 3000, a video of duration 2000 is hidden unless it is
            // already selected, so it can still be deselected; a JPEG image always shows the
            // button.
            checkBtn.visibility = if (showCheck) View.VISIBLE else View.GONE
        }
        checkBtn.isSelected = isSelected
    }

    private fun updateTitle() {
        titleView.text = getString(GalleryStrings.selectedCountFormat, selectedItems.size.toString())
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // The key joins the class's simple name with KEY_MAX_SELECT_COUNT, built the same way
            // as in onSaveInstanceState so the two match.
            maxSelectCount =
                it.getInt("${DetailFragment::class.java.simpleName}${KEY_MAX_SELECT_COUNT}")
            canSelect = false
        }
    }

    /**
     * Runs only in full-screen mode and relies on fullScreenPadding being found first (initViews
     * does this just before the call).
     */
    private fun addStatusBarPadding(view: View) {
        if (fullScreen) {
            val context = view.context
            val statusBarHeight = UiUtils.getStatusBarHeight(context)
            fullScreenPadding?.let { fsp ->
                val layoutParams = fsp.layoutParams
                if (layoutParams is ConstraintLayout.LayoutParams) {
                    layoutParams.topMargin = statusBarHeight
                }
                fsp.layoutParams = layoutParams
                fsp.fitsSystemWindows = false
            }
            // Adds a view with the status bar's height and theme color to the root to stand in for
            // the system bar area; it is added only if the root is a ViewGroup.
            statusBarView = View(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight
                )
                setBackgroundColor(
                    UiUtils.getAttrColor(
                        context, GalleryAttrs.statusBarColor
                    )
                )
                if (view is ViewGroup) {
                    view.addView(this)
                }
            }
        }
    }

    override fun hasDismissableContent(): Boolean = true

    override fun isSwipeInteractionEnabled(): Boolean = true

    override fun applyBarsVisibility(barsVisible: Boolean) {
        super.applyBarsVisibility(barsVisible)
        currentItem2?.let {
            if (it is VideoItem) {
                // Video controls: the play button stays hidden in full-screen mode, while the
                // sound button shows only when the bars are hidden.
                playBtn.visibility = if (fullScreen) View.GONE else View.VISIBLE
                playIcon?.visibility = if (barsVisible) View.GONE else View.VISIBLE
            }
        }
        if (fullScreen) {
            // The full-screen padding layout is visible only while the bars are hidden.
            fullScreenPadding?.visibility = if (barsVisible) View.GONE else View.VISIBLE
        }
    }

    override fun getLayoutId(): Int = GalleryLayouts.detailLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreState(savedInstanceState)
        arguments?.apply {
            fullScreen = getBoolean("key-full-screen")
            minVideoDuration = getLong("args-min-video-duration")
        }
        EventBusRegistrar.register(this)
    }

    /**
     * The base class treats topView as the bar it shows and hides.
     */
    override val bottomBarView: ViewGroup
        get() = topView

    override fun onDestroy() {
        super.onDestroy()
        EventBusRegistrar.unregister(this)
    }

    override fun observeData() {
        val liveData = GalleryLiveData

        liveData.selectedItems.observe(viewLifecycleOwner) { items ->
            if (items.isNullOrEmpty()) {
                activity?.finish()
            } else {
                this.items.apply {
                    clear()
                    addAll(items)
                }
                // Ids are refreshed before notifying, so the adapter's containsItem matches the
                // new list.
                mPagerAdapter.refreshIds()
                mPagerAdapter.notifyDataSetChanged()
            }
        }

        liveData.selectedCount.observe(viewLifecycleOwner) {
            // selectedCount is used here as the page index to show; out-of-range values are
            // ignored.
            currentIndex = it
            if (items.isNotEmpty() &&
                currentIndex >= 0 && currentIndex < items.size
            ) {
                mViewPager.setCurrentItem(currentIndex, false)
            }
        }
    }

    override fun showItem(mediaItem: MediaItem?) {
        updateCheckBtn()
        mediaItem?.let {
            val isVideo = it is VideoItem
            updatePlayButton(isVideo)
            if (isVideo) {
                // Clears any leftover playing state from the previous page.
                playBtn.isSelected = false
            }
        }
    }

    override fun onDismissCancelled() {
        when {
            // These handlers act only when the bars are hidden: a dismiss drag hides the overlay
            // controls, and a cancelled drag restores them, with the play controls shown only for
            // videos.
            !barsVisible -> {
                topBar.visibility = View.VISIBLE
                currentItem2.also {
                    playBtn.visibility = if (it is VideoItem) View.VISIBLE else View.GONE
                    playIcon?.visibility = if (it is VideoItem) View.VISIBLE else View.GONE
                }
            }
        }
    }

    override fun onDismissDragged() {
        if (!barsVisible) {
            topBar.visibility = View.GONE
            playBtn.visibility = View.GONE
            playIcon?.visibility = View.GONE
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            GalleryIds.select_detail_back -> activity?.onBackPressed()
            GalleryIds.select_detail_check -> {
                // In single-select mode the check acts as a confirm: it posts the current item as
                // selected and closes, with no local list or limit check.
                if (maxSelectCount == 1) {
                    currentItem2?.let {
                        EventBus.getDefault().post(SelectedChangedEvent(0, it))
                    }
                    activity?.finish()
                } else {
                    // The event gets 1 on deselect and 0 on select. selectedItems is also
                    // changed here, so the button and title update at once.
                    currentItem2?.let { item ->
                        if (isCurrentSelected()) {
                            selectedItems.remove(item)
                            EventBus.getDefault().post(SelectedChangedEvent(1, item))
                        } else {
                            // A maxSelectCount of -1 means no limit; otherwise, with 9 of 9
                            // selected, a toast is shown and nothing changes.
                            if (selectedItems.size >= maxSelectCount && maxSelectCount != -1) {
                                context?.also {
                                    ToastUtils.showMaxSelectToast(it, maxSelectCount)
                                }
                            } else {
                                selectedItems.add(item)
                                EventBus.getDefault().post(SelectedChangedEvent(0, item))
                            }
                        }
                        updateCheckBtn()
                        updateTitle()
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectMinVideoDurationChanged(event: MinVideoDurationEvent) {
        // Takes effect on the next updateCheckBtn call, not immediately.
        minVideoDuration = event.duration
    }

    private fun updatePlayButton(isVideo: Boolean) {
        // The play controls appear only for a video while the bars are hidden.
        if (isVideo && !barsVisible) {
            playBtn.visibility = View.VISIBLE
            playIcon?.visibility = View.VISIBLE
        } else {
            playBtn.visibility = View.GONE
            playIcon?.visibility = View.GONE
        }
    }

    override fun onPlaybackStarted() {
        super.onPlaybackStarted()
        playBtn.isSelected = true
    }

    override fun onPlaybackStopped() {
        super.onPlaybackStopped()
        playBtn.isSelected = false
    }

    override fun initViews(view: View) {
        backBtn = view.findViewById(GalleryIds.select_detail_back)
        backBtn.setOnClickListener(this)
        topBar = view.findViewById(GalleryIds.select_detail_toolbar)
        topBar.setOnClickListener(this)
        checkBtn = view.findViewById(GalleryIds.select_detail_check)
        checkBtn.setOnClickListener(this)

        // Single-select mode shows the selected icon from the start and skips observing
        // albumItems.
        if (maxSelectCount == 1) {
            checkBtn.setImageResource(BackgroundFragment.selectedIcon)
        }

        titleView = view.findViewById(GalleryIds.select_detail_title)


        if (maxSelectCount != 1) {
            GalleryLiveData.albumItems.observe(viewLifecycleOwner) {
                selectedItems.clear()
                selectedItems.addAll(it)
                updateCheckBtn()
                updateTitle()
            }
        }

        playBtn = view.findViewById(GalleryIds.detail_play_btn)
        playBtn.setOnClickListener { onSelectClick(it) }

        playIcon = view.findViewById(GalleryIds.detail_mute_btn)
        playerController = PlayerController.getInstance(view.context.applicationContext)
        playerController?.setSoundEnabled(soundOn)
        playIcon?.setOnClickListener { onSoundClick(it) }

        // On tablets the pager and root apply system window insets themselves.
        when (mViewPager.context.isTablet()) {
            true -> {
                mViewPager.fitsSystemWindows = true
                view.findViewById<ViewGroup>(GalleryIds.detail_root_layout).fitsSystemWindows = true
            }
            else -> {}
        }

        if (fullScreen) {
            fullScreenPadding = view.findViewById(GalleryIds.detail_full_screen_layout)
        }
        // Must come after fullScreenPadding is assigned above.
        addStatusBarPadding(view)

        topView = view.findViewById(GalleryIds.detail_top_view)
        toolbarTopView = view.findViewById(GalleryIds.toolbar_top_view)
        val context = toolbarTopView.context
        val statusBarHeight = UiUtils.getStatusBarHeight(context)
        val layoutParams = toolbarTopView.layoutParams
        // Sizes the spacer above the toolbar to the status bar height.
        layoutParams.height = statusBarHeight
        toolbarTopView.layoutParams = layoutParams
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("${DetailFragment::class.java.simpleName}${KEY_MAX_SELECT_COUNT}", maxSelectCount)
        // Stores the current page in selectedCount so the observer in observeData returns to it
        // after recreation.
        GalleryLiveData.selectedCount.value = currentIndex
    }

    companion object {

        private const val KEY_MAX_SELECT_COUNT = "key-max-select-count"

        /**
         * maxSelectCount defaults to 9; the bundle supplies the full-screen flag and minimum video
         * duration that onCreate reads.
         */
        fun newInstance(maxSelectCount: Int = 9, bundle: Bundle? = null) =
            DetailFragment().apply {
                this.maxSelectCount = maxSelectCount
                this.arguments = bundle
            }
    }
}
