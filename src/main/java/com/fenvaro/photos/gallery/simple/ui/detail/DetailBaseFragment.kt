/*
 * Runs a swipeable full-screen media detail screen: a ViewPager2 fed by DetailPagerAdapter pages
 * through the items published by GalleryLiveData, while subclasses supply the layout, the bars and
 * the playback and dismiss hooks. onCreate reads the opened item and any saved index and postpones
 * the activity's enter transition. onViewCreated builds the adapter, registers the page callback,
 * calls initViews and then observeData. The observers refill the items list the adapter shares and
 * keep currentIndex on the same media by a binary search for lastItem. pagerListener and
 * dismissListener carry page and drag events back into this class.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Transition
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.app.SharedElementCallback
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import callback.DetailPageListener
import listener.TransitionEndListener
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryAttrs
import com.fenvaro.photos.gallery.simple.GalleryIds
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ext.animateAlpha
import com.fenvaro.photos.gallery.simple.ext.isGestureNavigation
import com.fenvaro.photos.gallery.simple.ext.updateBarsVisibility
import com.fenvaro.photos.gallery.simple.ext.updateStatusBarState
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout
import com.fenvaro.promotion.ads.helper.AdsHelper
import utils.findApplication
import app.ui.util.UiUtils
import ui.screenStatusBarHeight
import transition.FadeTransition
import java.util.Collections
import kotlin.math.abs

abstract class DetailBaseFragment : Fragment() {
    protected lateinit var mViewPager: ViewPager2
    protected lateinit var mPagerAdapter: DetailPagerAdapter
    /**
     * Item passed in the arguments under "args-items"; its only use is to match the image-load
     * callback of the page that was opened, which decides when the postponed enter transition may
     * start.
     */
    protected var argItem: MediaItem? = null
        private set

    //当前索引
    protected var currentIndex = 0
    /**
     * When true, applyBarsVisibility hides the top bar, bottom bar and banner and uses a black
     * background, so true means the immersive state; onTap flips it.
     */
    protected var barsVisible = false
    protected lateinit var mBannerAdLayout: FrameLayout
    /**
     * Root view inflated in onCreateView; drag-to-dismiss fades its background while the pager
     * turns transparent.
     */
    private lateinit var mMainView: View

    //是否是重建状态
    private var restoredFromState = false

    //当前详情的数据
    protected var lastItem: MediaItem? = null

    //是否是缩小到主页中
    protected var dismissing = false
    protected var audioManager: AudioManager? = null
        private set

    /**
     * Stays 1 until onAttach reads the real height; pages read it through
     * pagerListener.getStatusBarHeight.
     */
    private var statusBarHeight = 1

    /**
     * The same list instance is handed to DetailPagerAdapter, so observeData changes it in place
     * with clear and addAll instead of assigning a new list.
     */
    protected val items = mutableListOf<MediaItem>()

    /**
     * Set in the constructor so the fade exit and reenter transitions, with overlap allowed, are
     * in place before the fragment is added.
     */
    init {
        val exitTransition = FadeTransition()
        setExitTransition(exitTransition)
        setReenterTransition(FadeTransition())
        setAllowEnterTransitionOverlap(true)
        setAllowReturnTransitionOverlap(true)
    }

    private val handler = Handler(Looper.getMainLooper())

    private val showDetailRunnable = Runnable { showDetailWhenReady() }

    /**
     * Retries every 100 ms until the current page fragment is resumed, then calls refreshPreview
     * on it. Removing the pending runnable first keeps at most one retry queued, even when page
     * changes call this in quick succession, and the loop stops once the fragment is no longer
     * added.
     */
    private fun showDetailWhenReady() {
        handler.removeCallbacks(showDetailRunnable)
        if (!isAdded) return
        currentDetailFragment?.refreshPreview()
            ?: handler.postDelayed(showDetailRunnable, 100L)
    }

    /**
     * Runs on every page selection and when data changes under an unchanged index; storing
     * lastItem lets the next data refresh find the same media again.
     */
    private fun applyPosition(position: Int) {
        currentIndex = position
        lastItem = currentItem2
        showDetailWhenReady()
        showItem(currentItem2)
    }

    /**
     * On return, maps the shared element to the image of the page now shown, so the exit animation
     * targets the item the user swiped to rather than the one first opened. With an out-of-range
     * index both collections are cleared and no element is shared; if no image view is found, the
     * default mapping is left untouched.
     */
    private fun setupSharedElementCallback() {
        activity?.let { activity ->
            activity.setEnterSharedElementCallback(object : SharedElementCallback() {
                override fun onMapSharedElements(
                    names: MutableList<String>,
                    sharedElements: MutableMap<String, View>,
                ) {
                    if (items.isNotEmpty() && currentIndex < items.size) {
                        // Finds the page root by a tag equal to the item's media id, then the
                        // image inside it.
                        val viewPager2 = mViewPager.findViewWithTag<View>(items[currentIndex].getMediaId())
                        val sharedView: ImageView? =
                            viewPager2?.findViewById(GalleryIds.detail_image)

                        if (sharedView != null && sharedView.transitionName != null) {
                            sharedElements.clear()
                            names.clear()

                            names.add(sharedView.transitionName)
                            sharedElements[sharedView.transitionName] = sharedView
                        }
                    } else {
                        sharedElements.clear()
                        names.clear()
                    }
                }
            })

        }
    }

    /**
     * Handed to the adapter; forwards page events to the open hooks below and also manages audio
     * focus, requesting it when a video starts and abandoning it on pause or stop.
     */
    protected val pagerListener = object : DetailPageListener {
        override fun isDoubleTapDisabled(): Boolean {
            return this@DetailBaseFragment.isControlsLocked()
        }

        // Only the item that opened the screen matters. On a fresh start with transitions on, its
        // load releases the postponed enter transition and the transition-end listener then shows
        // the controls; otherwise the controls and scale are shown at once.
        override fun onImageLoadFinished(item: MediaItem) {
            argItem?.let { it ->
                if (it.getMediaId() == item.getMediaId()) {
                    if (this@DetailBaseFragment.isTransitionEnabled() && !restoredFromState) {
                        activity?.supportStartPostponedEnterTransition()
                    } else {
                        showControls()
                        currentDetailFragment?.apply {
                            showScaleIfImage()
                        }
                    }
                }
            }
        }

        override fun getStatusBarHeight(): Int {
            return statusBarHeight
        }

        override fun isBarsVisible(): Boolean {
            return barsVisible
        }

        // While controls are locked a tap goes to onLockedTap and barsVisible keeps its value.
        override fun onTap() {
            if (this@DetailBaseFragment.isControlsLocked()) {
                onLockedTap()
                return
            }
            barsVisible = !barsVisible
            updateBarsVisibility(barsVisible)
            this@DetailBaseFragment.applyBarsVisibility(barsVisible)
        }

        override fun onPageScrolled(position: Int, positionOffsetPixels: Int) {
            this@DetailBaseFragment.onPageScrolled(position, positionOffsetPixels)
        }

        override fun onVideoPause() {
            this@DetailBaseFragment.onPlaybackPaused()
            audioManager?.abandonAudioFocus(null)
        }

        override fun onPlaybackStopped() {
            // If playback stops while in the immersive state and nothing is locked, one tap is
            // simulated so the bars come back.
            if (barsVisible && !this@DetailBaseFragment.isControlsLocked()) onTap()
            this@DetailBaseFragment.onPlaybackStopped()
            audioManager?.abandonAudioFocus(null)
        }

        override fun onVideoProgress(currentPosition: Long, totalDuration: Long) {
            this@DetailBaseFragment.onPlaybackProgress(currentPosition, totalDuration)
        }

        override fun isPlaying(): Boolean {
            return this@DetailBaseFragment.isPlaying()
        }

        override fun onVideoCompleted() {
            this@DetailBaseFragment.onPlaybackEnded()
        }

        override fun onVideoStarted() {
            this@DetailBaseFragment.onPlaybackStarted()
            audioManager?.requestAudioFocus(
                null,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        }
    }


    /**
     * visible = true is the immersive look: black background and bars gone; otherwise both views
     * take the pagerBackground theme colour. Under gesture navigation the banner stays hidden in
     * every case.
     */
    open fun applyBarsVisibility(visible: Boolean) {
        val targetBg = if (visible) Color.BLACK else UiUtils.getAttrColor(
            mViewPager.context,
            GalleryAttrs.pagerBackground
        )
        view?.setBackgroundColor(targetBg)
        mViewPager.setBackgroundColor(targetBg)
        mBannerAdLayout.visibility = if (visible) View.GONE else View.VISIBLE
        topBarView?.visibility = if (visible) View.GONE else View.VISIBLE
        bottomBarView.visibility = if (visible) View.GONE else View.VISIBLE
        if (mBannerAdLayout.context.isGestureNavigation()) {
            mBannerAdLayout.visibility = View.GONE
        }
    }

    /**
     * 当前的数据
     */
    val currentItem2: MediaItem?
        get() = if (currentIndex in items.indices) items[currentIndex] else null

    /**
     * 获取当前的fragment
     */
    val currentDetailFragment: DetailItemFragment?
        get() {
            // Returns null while the fragment is detached or being removed so late callers never
            // query the child fragment manager.
            if (!isAdded || isRemoving) {
                return null
            }
            // Uses the "f" + item id tag scheme of FragmentStateAdapter, e.g. id 42 gives "f42",
            // so it finds a page only if getItemId matches the adapter's ids.
            val fragmentTag: String = "f" + mPagerAdapter.getItemId(currentIndex)
            val f = childFragmentManager.findFragmentByTag(fragmentTag) as? DetailItemFragment
                ?: return null
            // Only a resumed page counts, so the neighbours kept alive by offscreenPageLimit = 1
            // are never returned.
            return if (!f.isRemoving && f.isResumed) {
                f
            } else {
                null
            }
        }

    // ── Fragment lifecycle ──────────────────────────────────────────────────────
    override fun onAttach(context: Context) {
        super.onAttach(context)
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Replaces the placeholder height before any page can ask for it.
        statusBarHeight = context.screenStatusBarHeight()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { argItem = it.getParcelable("args-items") }
        activity?.let { activity ->
            activity.supportPostponeEnterTransition()
            // When the shared-element enter transition ends, the page shows its scale and the bars
            // fade in; if the window has no such transition, no listener is added.
            activity.window.sharedElementEnterTransition?.addListener(object : TransitionEndListener() {
                override fun onTransitionEnd(transition: Transition) {
                    currentDetailFragment?.apply {
                        showScaleIfImage()
                    }
                    this@DetailBaseFragment.showControls()
                }
            })
        }
        // Read before the restore below. The keys carry the class's simple name and must match
        // those written in onSaveInstanceState.
        restoredFromState = savedInstanceState != null
        savedInstanceState?.let {
            val simpleName = this::class.java.simpleName
            // Missing keys fall back to index 0 and a null item.
            currentIndex = it.getInt("${simpleName}key-detail-index")
            lastItem = it.getParcelable("${simpleName}key-detail-item")
        }
    }

    open fun onPlaybackStarted() {}

    open fun observeData() {
        GalleryLiveData.mediaItems.observe(viewLifecycleOwner) {
            // An empty or null list closes the screen instead of showing an empty pager.
            if (it.isNullOrEmpty()) {
                activity?.finish()
                return@observe
            }

            val oldItem = currentItem2
            items.clear()
            items.addAll(it)
            // Ids are refreshed right after the list contents change and before any notify or page
            // move.
            mPagerAdapter.refreshIds()
            val temp = currentIndex

            // binarySearch assumes the list is sorted by the time comparator; a negative result,
            // or a null lastItem, keeps the previous index.
            var i = -1
            lastItem?.let { item ->
                i = Collections.binarySearch(
                    it,
                    item,
                    MediaItem.getTimeComparator()
                )
            }

            // Example: lastItem now sits at 5 while currentIndex is 3, so the pager jumps to 5
            // without animation, and since temp 3 differs from 5 the block below is skipped.
            if (i >= 0 && i != currentIndex) {
                currentIndex = i
                mViewPager.setCurrentItem(currentIndex, false)
            }
            // Index unchanged: full refresh, then applyPosition if a different item now occupies
            // the slot, such as after a deletion, or else a resync if the pager has drifted.
            if (abs(temp - currentIndex) == 0) {
                mPagerAdapter.notifyDataSetChanged()
                val newItem = currentItem2
                if (oldItem != null && !oldItem.isSameItem(newItem)) {
                    applyPosition(currentIndex)
                } else if (mViewPager.currentItem != currentIndex) {
                    mViewPager.setCurrentItem(currentIndex, false)
                }
            }
        }
        GalleryLiveData.count.observe(viewLifecycleOwner) {
            // The index is stored even when out of range; the pager only moves for a valid one,
            // and currentItem2 then yields null.
            currentIndex = it
            if (items.isNotEmpty() && currentIndex >= 0 && currentIndex < items.size) {
                mViewPager.setCurrentItem(currentIndex, false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        updateStatusBarState(true)
    }

    /**
     * Fades the bars in only when transitions are on; without them onViewCreated has already set
     * full alpha.
     */
    fun showControls() {
        if (isTransitionEnabled()) {
            bottomBarView.animateAlpha(0f, 1f)
            topBarView?.animateAlpha(0f, 1f)
        }
    }

    // ── UI setup ────────────────────────────────────────────────────────────────
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mMainView = inflater.inflate(getLayoutId(), container, false)
        mViewPager = mMainView.findViewById(GalleryIds.detail_pager)
        return mMainView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a queued preview retry so it cannot run against a destroyed view.
        handler.removeCallbacks(showDetailRunnable)
        context?.findApplication()?.let {
            AdsHelper.getInstance(it).destroyBanner(mBannerAdLayout)
        }
    }

    open fun getLayoutId(): Int = GalleryLayouts.fragment_detail

    abstract fun initViews(view: View)

    /**
     * Optional; every use goes through a safe call, so subclasses without a top bar leave it null.
     */
    open val topBarView: ViewGroup?
        get() = null

    abstract val bottomBarView: ViewGroup


    /**
     * Receives currentItem2, which is null when the index is out of range.
     */
    abstract fun showItem(item: MediaItem?)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned first because applyBarsVisibility, dismissListener and onDestroyView all read
        // it.
        mBannerAdLayout = view.findViewById(GalleryIds.detail_banner_ad_layout)
        view.context.findApplication()?.let {
            AdsHelper.getInstance(it).loadBanner(view.context, mBannerAdLayout)
        }
        mBannerAdLayout.visibility = if (view.context.isGestureNavigation()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        mPagerAdapter = DetailPagerAdapter(
            childFragmentManager,
            viewLifecycleOwner.lifecycle,
            items,
            pagerListener,
            dismissListener
        )

        mViewPager.adapter = mPagerAdapter
        // Keeps one page on each side alive; currentDetailFragment still returns only the resumed
        // one.
        mViewPager.offscreenPageLimit = 1
        mViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                applyPosition(position)
            }
        })
        initViews(view)

        // Must follow adapter creation, since the observers call mPagerAdapter and mViewPager
        // immediately.
        observeData()

        // Bars start invisible and are faded in by showControls once the transition ends or the
        // image has loaded.
        if (isTransitionEnabled()) {
            bottomBarView.setAlpha(0f)
            topBarView?.setAlpha(0f)
            activity?.window?.setStatusBarColor(Color.TRANSPARENT)
            setupSharedElementCallback()
        } else {
            bottomBarView.setAlpha(1f)
            topBarView?.setAlpha(1f)
        }
    }

    //详情界面缩小的事件
    private val dismissListener = object : DismissFrameLayout.DismissListener {
        override fun onDragStart(offset: Float) {
            this@DetailBaseFragment.onDismissStart()
        }

        override fun onDismissProgress(progress: Float) {
            this@DetailBaseFragment.onDismissProgress(progress)
        }

        override fun onDragProgress(progress: Float) {
            // Paging is blocked during the drag so a sideways move cannot change pages
            // mid-dismiss.
            dismissing = true
            mViewPager.isUserInputEnabled = false
            // Alpha shrinks with the drag in either direction: progress 0.4 or -0.4 gives 255 -
            // 102 = 153, and progress 0 keeps 255.
            val alpha = (255 - (abs(progress) * 255).toInt())
            val originBackgroundColor = if (barsVisible) Color.BLACK else
                UiUtils.getAttrColor(mViewPager.context, GalleryAttrs.rootBackground)
            val color = Color.argb(
                alpha,
                Color.red(originBackgroundColor),
                Color.green(originBackgroundColor),
                Color.blue(originBackgroundColor)
            )
            mMainView.setBackgroundColor(color)
            mViewPager.setBackgroundColor(Color.TRANSPARENT)
            mBannerAdLayout.visibility = View.GONE
            // Subclass hooks run only when the current content can be dismissed.
            if (hasDismissableContent()) {
                this@DetailBaseFragment.onDismissDragged()
            }
        }

        override fun getDismissThreshold(): Float {
            return this@DetailBaseFragment.getDismissThreshold()
        }

        override fun isVideoPlaying(): Boolean {
            return this@DetailBaseFragment.isVideoPlaying()
        }

        override fun canDragDown(): Boolean {
            return this@DetailBaseFragment.isSwipeInteractionEnabled()
        }

        override fun canDismiss(): Boolean {
            return this@DetailBaseFragment.hasDismissableContent()
        }

        // Restores the colours, paging and banner state of the current bars mode, keeping the
        // banner hidden under gesture navigation or in the immersive state.
        override fun onCancel() {
            dismissing = false
            mViewPager.isUserInputEnabled = true
            val color = if (barsVisible) Color.BLACK else
                UiUtils.getAttrColor(mViewPager.context, GalleryAttrs.rootBackground)
            mMainView.setBackgroundColor(color)
            val videoColor = if (barsVisible) Color.BLACK else
                UiUtils.getAttrColor(mViewPager.context, GalleryAttrs.pagerBackground)
            mViewPager.setBackgroundColor(videoColor)
            mBannerAdLayout.visibility = if (mBannerAdLayout.context.isGestureNavigation()
                || barsVisible
            ) {
                View.GONE
            } else {
                View.VISIBLE
            }
            if (hasDismissableContent()) {
                this@DetailBaseFragment.onDismissCancelled()
            }
        }

        override fun onDismiss() {
            dismissing = false
            // finishAfterTransition lets the shared-element callback map the return animation to
            // the current page.
            activity?.finishAfterTransition()
        }
    }

    /**
     * Keys must stay in sync with the restore in onCreate. The item is written only when the index is
     * in range.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val simpleName = this::class.java.simpleName
        outState.putInt("${simpleName}key-detail-index", currentIndex)
        currentItem2?.let {
            outState.putParcelable("${simpleName}key-detail-item", it)
        }
    }

    open fun isTransitionEnabled(): Boolean = true

    /** The detail screen's intent extras become the fragment's arguments. */
    fun setupArguments(bundle: Bundle?) {
        // Must be called before onCreate, which reads argItem from these arguments.
        arguments = bundle
    }

    open fun onLockedTap() {}
    open fun onPageScrolled(position: Int, offset: Int) {}

    /**
     * Feeds both the double-tap check and the tap handling in pagerListener.
     */
    open fun isControlsLocked(): Boolean = false
    open fun isPlaying(): Boolean = false
    open fun onPlaybackStopped() {}
    open fun onPlaybackPaused() {}
    open fun onPlaybackProgress(currentPosition: Long, totalDuration: Long) {}
    open fun onPlaybackEnded() {}

    open fun isVideoPlaying(): Boolean = false

    /**
     * With the default false, DismissFrameLayout is told dragging down is not allowed.
     */
    open fun isSwipeInteractionEnabled(): Boolean = false
    abstract fun hasDismissableContent(): Boolean
    open fun onDismissStart() {}
    open fun onDismissProgress(progress: Float) {}
    open fun onDismissDragged() {}
    open fun onDismissCancelled() {}
    /**
     * Threshold handed to DismissFrameLayout through dismissListener.
     */
    open fun getDismissThreshold(): Float = 0f
}
