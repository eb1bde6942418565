/*
 * Base grid screen for browsing and picking media. In onCreate it works out the column count for
 * the current orientation, restoring a saved count if there is one. In onViewCreated it builds the
 * RecyclerView, adapter, Glide preloader and drag-select listener, then the optional fast scroll
 * bar and back-to-top button. Selection lives in selectedItems and is reported two ways: through
 * EventBus events, and as a copy in SelectViewModel so it can be restored. Opening an item starts
 * the detail activity with a shared-element transition. EventBus subscribers handle the return
 * from that activity, the remapping of the transition, and selection changes made on other
 * screens.
 */
package com.fenvaro.photos.gallery.simple.ui.media

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cache.GalleryCache
import column.ColumnCalculator
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.GalleryOptions
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ext.configureRecyclerView
import com.fenvaro.photos.gallery.simple.ext.isSquare
import com.fenvaro.photos.gallery.simple.ext.refreshAfterResult
import com.fenvaro.photos.gallery.simple.ui.RecyclerViewItemFactory
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import com.fenvaro.photos.gallery.simple.widget.FastScrollBar
import com.fenvaro.photos.gallery.simple.widget.ScaleRecyclerView
import event.ActivityResultEvent
import event.DetailFinishEvent
import event.EditorGoHomeEvent
import event.MemoryUpdatedEvent
import event.RefreshSharedElementEvent
import event.ResultEvent
import event.ScrollEvent
import event.SelectCountEvent
import event.SelectModeChangeEvent
import event.SelectedChangedEvent
import event.ViewPagerEnabledEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.adapter2.MediaAdapter
import listener.HolderListener
import org.greenrobot.eventbus.ThreadMode
import com.bumptech.glide.util.FixedPreloadSizeProvider
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import rtl.RtlUtils
import select.SelectTouchCallback
import select.SelectTouchListener
import app.ui.util.ColumnConfig
import app.ui.util.EventBusRegistrar
import app.ui.util.ScreenUtils
import app.ui.util.ToastUtils
import app.ui.util.UiUtils

/**
 * Subclasses supply the layout, adapter and data loading, and decide whether select mode is active
 * through isSelectMode. The layout from getLayoutResId must contain recycler_view and
 * cgallery_no_photos_layout. When supportsFastScroll is true it must also contain scrollbar_lay
 * and back_top.
 */
abstract class BaseMediaFragment : Fragment() {
    companion object {
        /**
         * Read from the arguments in onCreate. When it is true, the root view's fitsSystemWindows
         * is turned off.
         */
        const val KEY_FULL_SCREEN = "key-full-screen"
    }

    /**
     * Implemented by a parent fragment, which is picked up in onAttach. While the parent reports
     * its back-to-top button as shown, showBackTop and hideBackTop drive the parent's button
     * instead of this fragment's own.
     */
    interface OnMediaFragmentListener {
        fun isBackTopShown(): Boolean
        fun setBackTopShown(shown: Boolean)
    }

    /**
     * Shared by exitSelectMode and the scroll-bar hide timer. The scroll code calls
     * removeCallbacksAndMessages(null) on it, which drops every pending post on this handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var fullScreen = false

    /**
     * The fragment-scoped view model. Its mediaListData holds a copy of selectedItems, which
     * onViewCreated reads once to restore the selection after the fragment is recreated.
     */
    private val viewModel by viewModels<SelectViewModel>()

    protected lateinit var viewInflater: LayoutInflater
    private var placeholderDrawable: Drawable? = null
    private var mediaListener: OnMediaFragmentListener? = null

    // 1 in landscape, 0 in portrait
    private var landscape = 0
    /**
     * Set once in onCreate from getPageTypeValue. The value 1 turns on the delayed reload after a
     * column change and the GalleryCache selection observer.
     */
    protected var pageType = -1
        private set
    /**
     * Becomes true in updateSelectedData when the detail screen opens. DetailFinishEvent and
     * EditorGoHomeEvent clear it, and it is saved across recreation. While it is true, item taps
     * are ignored.
     */
    private var inDetail = false

    private var defaultColumns = 0

    /**
     * Replaced in onCreate by the default or restored count, so the 4 only holds until then.
     */
    protected var columnCount = 4
        private set
    /**
     * Derived from itemSpacing. The scroll-bar drag compares it, times two, against how many
     * positions a single move jumps.
     */
    protected var itemHeight = 0
        private set
    /**
     * Derived from the column count and orientation. It is used as the thumbnail size, the
     * decoration spacing, and both the width and height given to the preloader.
     */
    private var itemSpacing = 0
    /**
     * True above 5 columns in portrait, or above the landscape equivalent of 5 in landscape.
     * Holders read it through isCheckable.
     */
    private var wideLayout = false
    /**
     * Treated as a portrait count: onCreate converts it with portraitToLandscape when the screen
     * is in landscape.
     */
    open fun getDefaultColumnCount(): Int {
        return ColumnConfig.getInstance().columnCount
    }

    /**
     * -1 means there is no limit; isSelectMaxReached skips the check for that value.
     */
    open fun getMaxSelectCount(): Int {
        return -1
    }

    /**
     * Does nothing if ColumnCalculator rejects the count or the count is unchanged. For example, a
     * pinch at 4 columns asks for 5; if that is valid, spacing, height, decoration, preloader,
     * cache and span count are all rebuilt for 5.
     */
    protected fun updateColumnCount(count: Int) {
        if (ColumnCalculator.isValidColumnCount(count, landscape)) {
            if (columnCount != count) {
                columnCount = count
                itemSpacing = ColumnCalculator.getItemSpacing(columnCount, landscape)
                itemHeight = ColumnCalculator.getItemHeight(itemSpacing, landscape)
                gridItemDecoration.setSpacing(itemSpacing)
                adapter.setThumbnailSize(itemSpacing)
                // FixedPreloadSizeProvider holds a fixed size, so the preloader must be replaced.
                // The old listener is removed first so that only one preloader stays attached.
                recyclerView?.removeOnScrollListener(preloader)
                preloader = RecyclerViewPreloader(
                    Glide.with(this), adapter, FixedPreloadSizeProvider(itemSpacing, itemSpacing),
                    columnCount * 10
                )
                recyclerView?.addOnScrollListener(preloader)
                // Keeps about ten rows of views cached, which matches the preload window.
                recyclerView?.setItemViewCacheSize(columnCount * 10)
                layoutManager?.spanCount = count
                updateWideLayout(count)
                // Rebinds every row so holders pick up the new thumbnail size.
                adapter.notifyItemRangeChanged(0, adapter.itemCount)
                recyclerView?.invalidateItemDecorations()
                // Only counts set while in portrait reach onPortraitColumnCountChanged.
                if (landscape == 0) {
                    onPortraitColumnCountChanged(count)
                }
                onColumnCountUpdated(count)
            }
        }
    }

    /**
     * Assigned in initRecyclerView from createAdapter. Any use before onViewCreated, such as
     * inside updateData called from onCreate, throws.
     */
    protected lateinit var adapter: MediaAdapter

    private lateinit var requestBuilder: RequestBuilder<Drawable>
    private lateinit var preloader: RecyclerViewPreloader<GalleryItem>
    private lateinit var gridItemDecoration: GridItemDecoration
    protected var layoutManager: MediaLayoutManager? = null
        private set
    protected var recyclerView: ScaleRecyclerView? = null
        private set
    private lateinit var noPhotosLayout: RelativeLayout
    private lateinit var selectTouchListener: SelectTouchListener
    /**
     * The adapter position of the item last opened. onMapSharedElements uses it to find the
     * thumbnail for the return transition.
     */
    private var lastClickPosition = 0
    protected lateinit var scrollBarLayout: FastScrollBar
    /**
     * touchStartY, startScrollOffset and firstVisiblePosition are captured on ACTION_DOWN on the
     * scroll bar and read on each ACTION_MOVE.
     */
    private var touchStartY = 0f
    private var startScrollOffset = 0
    private var firstVisiblePosition = 0
    private var dragging = false
    private var scrolling = false
    /**
     * Kept in the order items were picked. findPosition exposes each item's index here to the
     * holders.
     */
    protected val selectedItems = arrayListOf<MediaItem>()
    /**
     * Stays -1 until the first scroll-bar move. A later move scrolls only when it lands on a
     * position different from this one.
     */
    private var lastTouchedPosition = -1
    protected lateinit var backTopButton: View
    open fun isSelectEnabled(): Boolean {
        return true
    }

    /**
     * Posts SelectModeChangeEvent unless a subclass turns event posting off. The select-mode state
     * itself is kept by the subclass behind isSelectMode.
     */
    open fun notifySelectMode(selectMode: Boolean) {
        if (shouldPostSelectionEvent()) {
            EventBus.getDefault()
                .post(SelectModeChangeEvent(selectMode))
        }
    }

    /**
     * Sets one item's state without the max-count check, which setItemSelected does first. A
     * request that matches the current state changes nothing and posts nothing. Otherwise it posts
     * SelectedChangedEvent with type 0 for an add or 1 for a remove, rebinds the row and reports
     * the new count.
     */
    protected fun applyItemSelection(position: Int, selected: Boolean) {
        val item = adapter.getItem(position)
        if (item is MediaItem) {
            val contains = selectedItems.contains(item)
            var changed = false
            if (selected && !contains) {
                selectedItems.add(item)
                EventBus.getDefault()
                    .post(SelectedChangedEvent(0, item))
                changed = true
            } else if (!selected && contains) {
                selectedItems.remove(item)
                EventBus.getDefault()
                    .post(SelectedChangedEvent(1, item))
                changed = true
            }
            if (changed) {
                adapter.notifyItemChanged(position)
                notifySelectionChanged()
            }
        }
    }

    open fun shouldPostSelectionEvent(): Boolean {
        return true
    }

    /**
     * Runs after each diff is committed. While the detail screen is open it republishes the
     * adapter items through updateSelectedData(null), so GalleryLiveData follows the new list.
     */
    protected val diffCallback: AsyncListDiffer.ListListener<GalleryItem> =
        AsyncListDiffer.ListListener<GalleryItem> { _, _ -> if (isInDetail()) updateSelectedData(null) }

    /**
     * Posts the count with the all-selected flag, then copies the selection into the view model.
     * This keeps the restorable copy in step after every change.
     */
    open fun notifySelectionChanged() {
        if (shouldPostSelectionEvent()) {
            EventBus.getDefault()
                .post(SelectCountEvent(selectedItems.size, isAllSelected()))
        }
        postMediaList()
    }

    /**
     * Runs immediately and stays in select mode. exitSelectMode also leaves select mode and
     * disables the back callback.
     */
    fun clearSelection() {
        // Unlike exitSelectMode, this runs at once rather than through mainHandler.
        selectedItems.clear()
        notifySelectionChanged()
        onSelectionReset()
        adapter.refreshAll()
    }

    /**
     * Adds every MediaItem in adapter order. It skips the max-count and isItemSelectable checks
     * and posts no per-item SelectedChangedEvent; only the summary count is posted.
     */
    fun selectAllMedia() {
        selectedItems.clear()
        val count = adapter.itemCount
        for (position in 0 until count) {
            val item = adapter.getItem(position)
            if (item is MediaItem) {
                selectedItems.add(item)
            }
        }
        notifySelectionChanged()
        onAllSelected()
        adapter.refreshAll()
    }

    open fun onAllSelected() {}
    /**
     * Shows the max-select toast as a side effect whenever it returns true. For example, with a
     * maximum of 9 and 9 items selected it returns true and shows the toast; with the default -1
     * it is always false.
     */
    private fun isSelectMaxReached(): Boolean {
        val maxCount = getMaxSelectCount()
        val size = selectedItems.size
        val reached = if (maxCount != -1) {
            size >= maxCount
        } else {
            false
        }
        if (reached) {
            showMaxSelectToast()
        }
        return reached
    }

    private fun showMaxSelectToast() {
        ToastUtils.showMaxSelectToast(context, getMaxSelectCount())
    }

    private fun isItemSelected(position: Int): Boolean {
        val item = adapter.getItem(position)
        return item is MediaItem && selectedItems.contains(item)
    }

    /**
     * Only adding is capped by the maximum; deselecting always goes through.
     */
    protected fun setItemSelected(position: Int, selected: Boolean) {
        if (selected && isSelectMaxReached()) {
            return
        }
        applyItemSelection(position, selected)
    }

    /**
     * Lets SelectTouchListener read and set selection by adapter position as a drag passes over
     * items. Positions that are not MediaItem entries are reported as such.
     */
    private val selectTouchCallback: SelectTouchCallback = object : SelectTouchCallback {
        override fun isSelected(position: Int): Boolean {
            return isItemSelected(position)
        }

        override fun isMediaItem(position: Int): Boolean {
            return adapter.getItem(position) is MediaItem
        }

        override fun setSelected(position: Int, selected: Boolean) {
            setItemSelected(position, selected)
        }
    }
    protected val holderListener: HolderListener = object : HolderListener {
            override fun isSelectMode(): Boolean {
                return this@BaseMediaFragment.isSelectMode()
            }

            // While detail is open, taps do nothing. In select mode a tap toggles the item.
            // Otherwise the position is recorded for the return transition before onItemClicked
            // runs.
            override fun onSelectClick(view: View, position: Int) {
                if (!isInDetail()) {
                    if (isSelectMode()) {
                        toggleItemSelection(position)
                    } else {
                        lastClickPosition = position
                        onItemClicked(view, position)
                    }
                }
            }

            // Reports whether the item at the position is currently selected.
            override fun canSelect(position: Int): Boolean {
                return isItemSelected(position)
            }

            // Blocked entirely once the maximum is reached, including the drag start. The first
            // long press enters select mode, selects the item, enables back handling and rebinds
            // all rows. Every long press then starts drag-select anchored at the pressed position.
            override fun onItemLongClick(view: View, position: Int) {
                if (!isLongPressEnabled()) {
                    return
                }
                if (isSelectEnabled() && !isSelectMaxReached()) {
                    if (!isSelectMode()) {
                        notifySelectMode(true)
                        toggleItemSelection(position)
                        backPressedCallback.isEnabled = true
                        adapter.refreshAll()
                    }

                    selectTouchListener.setSelecting(true, position)
                }
            }

            override fun getPlaceholder(): Drawable? {
                return placeholderDrawable
            }

            override fun getMaxSelectCount(): Int {
                return this@BaseMediaFragment.getMaxSelectCount()
            }

            // Records the position first so the shared-element return can find this item again.
            override fun onItemDrag(view: View, position: Int) {
                lastClickPosition = position
                openDetail(view, position)
            }

            // Returns the item's index in selection order, or -1 when it is not selected.
            override fun findPosition(mediaItem: MediaItem): Int {
                return selectedItems.indexOf(mediaItem)
            }

            override fun getRequestBuilder(): RequestBuilder<Drawable> {
                return requestBuilder
            }

            override fun isCheckable(): Boolean {
                return wideLayout
            }

            override fun isSelectAllVisible(): Boolean {
                return isScrollLocked()
            }

            override fun getSpanCount(): Int {
                // Returns 0 before the layout manager exists.
                return layoutManager?.spanCount ?: 0
            }
        }

    /**
     * Items refused by isItemSelectable are left alone, and no rebind or event follows. When an
     * add is blocked by the maximum, the toast shows but the row is still rebound and the count is
     * still reported.
     */
    private fun toggleItemSelection(position: Int) {
        val item = adapter.getItem(position)
        if (item is MediaItem) {
            if (!isItemSelectable(item)) {
                return
            }
            if (selectedItems.contains(item)) {
                selectedItems.remove(item)
                EventBus.getDefault().post(SelectedChangedEvent(1, item))
                // Removing an item lowers the index of every item picked after it. The remaining
                // selected rows are rebound so the values from findPosition stay current.
                if (shouldRefreshSelectedOnRemove()) {
                    for (selected in selectedItems) {
                        adapter.notifyItemChanged(adapter.indexOfMedia(selected))
                    }
                }
            } else if (!isSelectMaxReached()) {
                selectedItems.add(item)
                EventBus.getDefault().post(SelectedChangedEvent(0, item))
            }

            adapter.notifyItemChanged(position)
            notifySelectionChanged()
        }
    }

    open fun isItemSelectable(mediaItem: MediaItem): Boolean {
        return true
    }

    open fun shouldRefreshSelectedOnRemove(): Boolean {
        return false
    }

    /**
     * Installed as the activity's exit shared-element callback. On return from detail it replaces
     * the mapping with the iv_image view of the item at lastClickPosition. It finds that row by
     * its tag, the item's mediaKey. If the row is not on screen, the mapping is left unchanged.
     */
    private val sharedElementCallback: SharedElementCallback = object : SharedElementCallback() {
        override fun onCaptureSharedElementSnapshot(
            sharedElement: View?, viewToGlobalMatrix: Matrix?, screenBounds: RectF?
        ): Parcelable {
            // Forces the element fully opaque before the snapshot is taken.
            sharedElement?.alpha = 1f
            val parcelable: Parcelable =
                super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds)
            return parcelable
        }

        override fun onMapSharedElements(names: MutableList<String>, sharedElements: MutableMap<String, View>) {
            val item = adapter.getItem(lastClickPosition)
            if (item is MediaItem) {
                val itemView: View? = recyclerView?.findViewWithTag(item.mediaKey)
                if (itemView != null) {
                    val imageView: View = itemView.findViewById(R.id.iv_image)
                    // The name set here must match the mediaKey string that openDetail passes as
                    // the transition name.
                    if (imageView.transitionName != null) {
                        names.clear()
                        names.add(imageView.transitionName)
                        sharedElements.clear()
                        sharedElements[imageView.transitionName] = imageView
                    }
                }
            }
        }
    }

    abstract fun getLayoutResId(): Int
    open fun initViews() {}
    /**
     * Called from onCreate before the view exists, on MemoryUpdatedEvent, and one second after a
     * column change when pageType is 1. Implementations must not rely on the adapter being set.
     */
    abstract fun updateData()
    abstract fun createAdapter(): MediaAdapter
    open fun releaseResources() {}

    /** Starts observing the list's data, once the view is ready; unobserveData stops it. */
    open fun observeData() {}

    open fun unobserveData() {}

    /** The items selected, in the order they were picked. */
    fun getSelectedMedia(): List<MediaItem> = selectedItems

    /** Drag selection, which exists only while selection is enabled. */
    protected fun getSelectHelper(): SelectTouchListener = selectTouchListener

    /** Redraws the rows on screen, e.g. after the selection changed on another screen. */
    open fun reportVisibleRange() {}
    /**
     * Guards against repeated shows and hides, so the listener or view is touched only when the
     * state really flips.
     */
    private var backTopShown = false

    private fun showBackTop() {
        if (backTopShown) {
            return
        }
        backTopShown = true
        val listener = mediaListener
        // The parent fragment may show its own back-to-top button instead
        if (listener != null && listener.isBackTopShown()) {
            mediaListener?.setBackTopShown(true)
            return
        }
        backTopButton.visibility = View.VISIBLE
    }

    private fun hideBackTop() {
        if (!backTopShown) {
            return
        }
        backTopShown = false
        val listener = mediaListener
        if (listener != null && listener.isBackTopShown()) {
            mediaListener?.setBackTopShown(false)
            return
        }
        backTopButton.visibility = View.GONE
    }

    /**
     * Publishes the whole adapter list: to selectedItems in select mode, to mediaItems otherwise.
     * The cast assumes the adapter holds only MediaItem entries. It also marks the detail screen
     * as open.
     */
    open fun updateSelectedData(item: MediaItem?) {
        val items = adapter.items as List<MediaItem>
        if (isSelectMode()) {
            GalleryLiveData.selectedItems.value = items
        } else {
            GalleryLiveData.mediaItems.value = items
        }
        inDetail = true
    }

    /**
     * Starts disabled. A long press that enters select mode enables it, and so does restored state
     * saved while in select mode. On back it leaves select mode and disables itself, so the next
     * back goes to the activity.
     */
    private val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (isSelectMode()) {
                exitSelectMode()
                isEnabled = false
            }
        }
    }

    open fun onSelectionCleared() {}
    open fun onSelectionReset() {}
    open fun shouldHandleBackPress(): Boolean {
        return true
    }

    private fun postMediaList() {
        // Stores a copy, so later changes to selectedItems do not change the posted value.
        viewModel.mediaListData.value = ArrayList(this.selectedItems)
    }

    /**
     * The block runs on a later main-loop pass, so the selection stays intact until then. Clearing
     * mainHandler's callbacks in that gap drops this exit.
     */
    fun exitSelectMode() {
        mainHandler.post {
            notifySelectMode(false)
            selectedItems.clear()
            notifySelectionChanged()
            onSelectionCleared()
            backPressedCallback.isEnabled = false
            this.adapter.refreshAll()
        }
    }

    /**
     * Gates initScrollBar and initBackTop. When it is false, scrollBarLayout and backTopButton
     * stay unset.
     */
    open fun supportsFastScroll(): Boolean {
        return false
    }

    open fun isFastScrollEnabled(): Boolean {
        return false
    }

    open fun isScrollLocked(): Boolean {
        return false
    }

    /**
     * Order matters here. The layout manager is set before the adapter, and the span lookup is
     * created only once both exist. itemSpacing and columnCount come from onCreate.
     */
    private fun initRecyclerView(view: View) {
        requestBuilder = Glide.with(this).asDrawable()
        recyclerView = view.findViewById<ScaleRecyclerView>(R.id.recycler_view)
        recyclerView?.let { configureRecyclerView(it, false) }
        val context = view.context
        val manager = MediaLayoutManager(context, columnCount)
        layoutManager = manager
        recyclerView?.layoutManager = manager
        adapter = createAdapter()
        recyclerView?.adapter = adapter
        layoutManager?.let { it.spanSizeLookup = adapter.createSpanSizeLookup(it) }
        adapter.setThumbnailSize(itemSpacing)

        val spacing = UiUtils.getDimensionPixelSize2(view.context, R.dimen.grid_spacing)
        val decoration = GridItemDecoration(spacing)
        gridItemDecoration = decoration
        decoration.setSpacing(itemSpacing)
        recyclerView?.addItemDecoration(gridItemDecoration)
        val requestManager = Glide.with(this)
        val sizeProvider = FixedPreloadSizeProvider<GalleryItem>(itemSpacing, itemSpacing)
        val newPreloader = RecyclerViewPreloader(requestManager, adapter, sizeProvider, columnCount * 10)
        preloader = newPreloader
        recyclerView?.addOnScrollListener(newPreloader)
        recyclerView?.setItemViewCacheSize(columnCount * 10)
        recyclerView?.setOnScaleListener(createScaleListener())
        // The factory is both the adapter's holder source and a scroll listener on the list.
        val itemFactory = RecyclerViewItemFactory(view.context, adapter, columnCount * 10, lifecycleScope)
        adapter.setHolderFactory(itemFactory)
        recyclerView?.addOnScrollListener(itemFactory)
        updateWideLayout(columnCount)
        // Without selection enabled, selectTouchListener is never assigned, so getSelectHelper
        // throws.
        if (isSelectEnabled()) {
            selectTouchListener =
                SelectTouchListener.create(requireContext(), selectTouchCallback, null)
            recyclerView?.addOnItemTouchListener(selectTouchListener)
        }
    }

    open fun isInDetail(): Boolean {
        return inDetail
    }

    /**
     * Does nothing when the fragment is detached or the position is not a MediaItem. The intent
     * extras start from the fragment's own arguments bundle when there is one, so the three args
     * keys are written into it. The activity is started with request code 1 and a transition from
     * the tapped view, named by the item's mediaKey.
     */
    open fun openDetail(view: View, position: Int) {
        val fromFragment = this::class.simpleName
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            val item = adapter.getItem(position)
            if (item is MediaItem) {
                // A single-pick screen, with a maximum of 1, does not publish the selection as
                // album items.
                if (isSelectMode() && getMaxSelectCount() != 1) {
                    GalleryLiveData.albumItems.value = selectedItems
                }
                val intent = Intent(fragmentActivity, SelectDetailActivity::class.java)

                updateSelectedData(item)
                // Publishes the clicked adapter position to selectedCount or count, depending on
                // select mode.
                postSelectedCount(position)
                val bundle = arguments ?: Bundle()
                bundle.putParcelable("args-items", item as Parcelable)
                bundle.putString("args-from-fragment", fromFragment)
                bundle.putInt("args-max-select-count", getMaxSelectCount())
                intent.putExtras(bundle)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    fragmentActivity, Pair.create<View, String>(
                        view, item.mediaKey.toString()
                    )
                )
                startActivityForResult(intent, 1, options.toBundle())
            }
        }
    }

    open fun postSelectedCount(position: Int) {
        if (isSelectMode()) {
            GalleryLiveData.selectedCount.value = position
        } else {
            GalleryLiveData.count.value = position
        }
    }

    /**
     * When the first visible item is more than ten rows down and the list has scrolled more than
     * two screen heights, it first jumps close. For example, with 4 columns, first visible item 50
     * and offset 5000 on a 2000 px screen, item 0 is placed 4000 px above the top. The smooth
     * scroll then covers only about two screens.
     */
    fun scrollToTop() {
        val heightPixels = context?.resources?.displayMetrics?.heightPixels ?: 0
        val firstPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0
        // Far away from the top: jump close first, then scroll smoothly
        if (firstPosition > (layoutManager?.spanCount ?: 0) * 10) {
            if ((recyclerView?.computeVerticalScrollOffset() ?: 0) > heightPixels * 2) {
                layoutManager?.scrollToPositionWithOffset(0, -heightPixels * 2)
            }
        }

        recyclerView?.smoothScrollToPosition(0)
    }

    /**
     * When the fragment is not resumed, the bar is hidden at once with no animation. Otherwise it
     * slides out by its own width over 500 ms, toward negative x in right-to-left layouts.
     */
    private fun animateScrollBarOut() {
        if (!isResumed) {
            scrollBarLayout.visibility = View.GONE
            return
        }
        var width = scrollBarLayout.width
        if (context != null) {
            width = scrollBarLayout.width * if (RtlUtils.isRtl(requireContext())) {
                -1
            } else {
                1
            }
        }
        val animator = ValueAnimator.ofFloat(0f, width.toFloat())
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            if (!scrolling) {
                val value = animation.animatedValue as Float
                scrollBarLayout.translationX = value
                if (value == width.toFloat()) {
                    scrollBarLayout.visibility = View.GONE
                    scrollBarLayout.translationX = 0f
                }
            }
        })
        animator.duration = 500L
        animator.start()
    }

    /**
     * requireContext throws IllegalStateException when the fragment is detached; in that case the
     * portrait threshold of 5 is used. In landscape the threshold is portraitToLandscape(5).
     */
    private fun updateWideLayout(columnCount: Int) {
        val wide = try {
            if (ScreenUtils.isLandscape(requireContext())) {
                columnCount > ColumnCalculator.portraitToLandscape(5)
            } else {
                columnCount > 5
            }
        } catch (e: IllegalStateException) {
            columnCount > 5
        }
        wideLayout = wide
    }

    /**
     * onScaleIn asks for more columns and onScaleOut for fewer. Counts out of range are dropped by
     * updateColumnCount. With a custom shape, the next and previous counts come from
     * ColumnCalculator instead of plus or minus one.
     */
    open fun createScaleListener(): ScaleRecyclerView.ScaleListener? {
        return object : ScaleRecyclerView.ScaleListener {
            override fun onScaleIn() {
                if (GalleryOptions.isUseCustomShape()) {
                    val square = context?.let { isSquare(it) } ?: false
                    updateColumnCount(
                        ColumnCalculator.nextColumnCount(
                            layoutManager?.spanCount ?: 0, square
                        )
                    )
                } else {
                    updateColumnCount((layoutManager?.spanCount ?: 0) + 1)
                }
            }

            override fun onScaleOut() {
                if (GalleryOptions.isUseCustomShape()) {
                    val square = context?.let { isSquare(it) } ?: false
                    updateColumnCount(
                        ColumnCalculator.previousColumnCount(
                            layoutManager?.spanCount ?: 0, square
                        )
                    )
                } else {
                    updateColumnCount((layoutManager?.spanCount ?: 0) - 1)
                }
            }
        }
    }

    /**
     * Must run after initRecyclerView, because it attaches to the list and reads the adapter.
     */
    private fun initScrollBar(view: View) {
        scrollBarLayout = view.findViewById<FastScrollBar>(R.id.scrollbar_lay)
        scrollBarLayout.setup()

        recyclerView?.let {
            scrollBarLayout.attachRecyclerView(it)
        }
        if (isFastScrollEnabled()) {
            scrollBarLayout.enableFastScroll()
        }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(listView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(listView, newState)

                when (newState) {
                    // On idle, hiding is scheduled one second later. It runs only if no drag or
                    // scroll has started by then. The back-to-top button shows whenever the first
                    // visible item is past position 0.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        scrolling = false
                        if (!dragging) {
                            mainHandler.removeCallbacksAndMessages(null)
                            mainHandler.postDelayed({
                                if (!dragging && !scrolling) {
                                    animateScrollBarOut()
                                }
                            }, 1000L)
                        }

                        val manager = listView.layoutManager
                        if (manager is LinearLayoutManager) {
                            if (manager.findFirstVisibleItemPosition() > 0) {
                                showBackTop()
                            } else {
                                hideBackTop()
                            }
                        }
                    }
                    // The bar appears only when the list does not fit on one screen, meaning items
                    // exist beyond either end of what is visible.
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        scrolling = true
                        val manager = listView.layoutManager
                        if (manager is LinearLayoutManager) {
                            val lastPosition = manager.findLastVisibleItemPosition()
                            val firstPosition = manager.findFirstVisibleItemPosition()
                            if (lastPosition < adapter.itemCount - 1 || firstPosition > 0) {
                                if (scrollBarLayout.visibility != View.VISIBLE) {
                                    scrollBarLayout.visibility = View.VISIBLE
                                }
                                scrollBarLayout.translationX = 0f
                            }
                        }
                    }
                    else -> {}
                }
            }

            override fun onScrolled(listView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(listView, dx, dy)
                onListScrolled(listView, dx, dy)
                scrollBarLayout.updateThumb()
            }
        })
        // When the bar's bottom edge moves, its height changed, so the items are passed again.
        scrollBarLayout.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom != oldBottom) {
                scrollBarLayout.updateItems(adapter.items)
            }
        }
        // Every non-null event is consumed, so the bar's own touch handling never reaches the
        // list.
        scrollBarLayout.scrollbar.setOnTouchListener { touchedView, event ->
            var position = 0
            if (event != null) {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        EventBus.getDefault().post(ScrollEvent())
                        if (isFastScrollEnabled()) {
                            scrollBarLayout.startDrag()
                        }
                        EventBus.getDefault().post(ViewPagerEnabledEvent(false))
                        dragging = true
                        touchStartY = event.rawY
                        // The drag baseline: downward drags count from one row above the last
                        // fully visible item, upward drags from the first fully visible item.
                        startScrollOffset = (layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0) - (layoutManager?.spanCount ?: 0)
                        firstVisiblePosition = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: position
                    }
                    MotionEvent.ACTION_MOVE -> {
                        dragging = true
                        // Map the drag distance to an adapter position
                        val ratio = (event.rawY - touchStartY) / scrollBarLayout.height
                        val offset = (adapter.itemCount * ratio).toInt()
                        val target = (if (offset > 0) startScrollOffset else firstVisiblePosition) + offset
                        // A negative target leaves the position at 0.
                        if (target >= 0) {
                            position = target
                        }
                        // Clamps to the last adapter position.
                        if (position >= adapter.itemCount) {
                            position = adapter.itemCount - 1
                        }

                        if (lastTouchedPosition >= 0 && lastTouchedPosition != position) {
                            recyclerView?.scrollToPosition(position)
                            // Glide requests pause when one move jumps more than itemHeight * 2
                            // positions. They resume on a move that lands on the same position,
                            // and when the gesture ends.
                            if (Math.abs(position - lastTouchedPosition) > itemHeight * 2) {
                                Glide.with(touchedView.context).pauseRequests()
                            }
                            if (position != 0 && lastTouchedPosition < position) {
                                showBackTop()
                            }
                        } else {
                            Glide.with(touchedView.context).resumeRequests()
                        }
                        lastTouchedPosition = position
                    }
                    else -> {
                        Glide.with(touchedView.context).resumeRequests()
                        dragging = false
                        scrollBarLayout.stopDrag()
                        EventBus.getDefault().post(ViewPagerEnabledEvent(true))
                        mainHandler.removeCallbacksAndMessages(null)
                        mainHandler.postDelayed({
                            if (!dragging && !scrolling) {
                                animateScrollBarOut()
                            }
                        }, 1000L)

                        if (layoutManager != null) {
                            val manager = layoutManager
                            if (manager != null && manager.findFirstVisibleItemPosition() == 0) {
                                hideBackTop()
                            }
                        }
                    }
                }
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }
    }

    open fun onListScrolled(listView: RecyclerView, dx: Int, dy: Int) {}

    /**
     * Relies on noPhotosLayout, which is assigned in onViewCreated.
     */
    fun setNoPhotosVisible(visible: Boolean) {
        if (visible) {
            noPhotosLayout.setVisibility(View.VISIBLE)
        } else {
            noPhotosLayout.setVisibility(View.GONE)
        }
    }

    // Column counts are saved per orientation and converted to the current one
    private fun restoreColumnCount(bundle: Bundle, defaultColumnCount: Int): Int {
        // Keys carry the subclass's simple name, so each subclass keeps its own counts. A missing
        // key reads as 0, which means nothing was saved. If a landscape count is present it wins:
        // saved as 6 in landscape and restored in portrait, the result is landscapeToPortrait(6).
        val simpleName = javaClass.simpleName
        val portraitCount = bundle.getInt("${simpleName}key-column-portrait")
        val count = if (portraitCount != 0) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ColumnCalculator.portraitToLandscape(portraitCount)
            } else {
                portraitCount
            }
        } else {
            defaultColumnCount
        }
        val landCount = bundle.getInt("${simpleName}key-column-land")
        return if (landCount != 0) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                landCount
            } else {
                ColumnCalculator.landscapeToPortrait(landCount)
            }
        } else {
            count
        }
    }

    private fun initBackTop(view: View) {
        backTopButton = view.findViewById<View>(R.id.back_top)
        backTopButton.setOnClickListener {
            scrollToTop()
        }
    }

    /**
     * The base class is never in select mode. Subclasses that support it override this and keep
     * the state.
     */
    open fun isSelectMode(): Boolean {
        return false
    }

    /**
     * If select mode was saved, back handling is enabled again. Subclasses then read their own
     * keys in restoreExtraState.
     */
    private fun restoreSavedState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            val simpleName = javaClass.simpleName
            if (it.getBoolean("${simpleName}key-select-mode", false)) {
                backPressedCallback.isEnabled = true
            }
            inDetail = it.getBoolean("${simpleName}key-in-detail")
            restoreExtraState(it)
        }
    }

    protected fun setInDetailFlag(value: Boolean) {
        inDetail = value
    }

    fun getSelectedCount(): Int {
        return selectedItems.size
    }

    /**
     * Compares counts only. An adapter with no MediaItem entries and nothing selected counts as
     * all selected, since 0 equals 0.
     */
    open fun isAllSelected(): Boolean {
        return selectedItems.size == adapter.items.count { it is MediaItem }
    }

    /**
     * Called when the detail screen returns an item. Nothing happens if the item is not in the
     * adapter. The enter transition is postponed, then started at once if the item is fully
     * visible. Otherwise it starts after the list scrolls to the item and completes its next
     * layout pass.
     */
    private fun scrollToReenteredItem(item: MediaItem) {
        val position = adapter.indexOfMedia(item)
        if (position >= 0 && position < adapter.items.size) {
            lastClickPosition = position
            val firstPosition = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0
            val lastPosition = layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0

            activity?.setExitSharedElementCallback(sharedElementCallback)
            activity?.supportPostponeEnterTransition()
            if (position >= firstPosition && position <= lastPosition) {
                activity?.supportStartPostponedEnterTransition()
            } else {
                recyclerView?.scrollToPosition(position)
                recyclerView?.requestLayout()
                // Start the transition once the target item has been laid out
                recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself so the transition is started only once.
                        recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        activity?.supportStartPostponedEnterTransition()
                    }
                })
            }
        }
    }

    /**
     * Removes the item without posting SelectedChangedEvent. It sets the view-model list to an
     * empty list, not to the remaining selection. Then it rebinds either the removed and remaining
     * selected rows, or every fully visible row; for example, positions 8 to 27 give 20 items.
     */
    fun unselectItem(mediaItem: MediaItem) {
        if (selectedItems.contains(mediaItem)) {
            selectedItems.remove(mediaItem)
            viewModel.mediaListData.value = ArrayList()
            if (shouldRefreshSelectedOnRemove()) {
                adapter.notifyItemChanged(adapter.indexOfMedia(mediaItem))
                for (item in selectedItems) {
                    adapter.notifyItemChanged(adapter.indexOfMedia(item))
                }
            } else {
                val firstPosition = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: 0
                val lastPosition = layoutManager?.findLastCompletelyVisibleItemPosition() ?: 0
                adapter.notifyItemRangeChanged(firstPosition, lastPosition - firstPosition + 1)
            }
        }
    }

    open fun restoreExtraState(savedInstanceState: Bundle) {}
    open fun onDataLoaded() {}
    open fun isLongPressEnabled(): Boolean {
        return true
    }

    open fun onViewPrepared(view: View) {}
    open fun onItemClicked(view: View, position: Int) {}
    /**
     * For pageType 1, data is reloaded one second later. The view's post does nothing when the
     * view is already gone.
     */
    open fun onColumnCountUpdated(count: Int) {
        if (pageType == 1) {
            view?.postDelayed({
                updateData()
            }, 1000L)
        }
    }

    open fun onPortraitColumnCountChanged(count: Int) {
    }

    /**
     * The back callback is tied to this fragment's lifecycle, so it takes part in back handling
     * only while the fragment is at least started. The parent listener is kept only if the parent
     * implements the interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val fragmentActivity = activity
        if (fragmentActivity != null && shouldHandleBackPress()) {
            fragmentActivity.onBackPressedDispatcher.addCallback(this, backPressedCallback)
        }
        placeholderDrawable = ContextCompat.getDrawable(context, R.drawable.placeholder)
        defaultColumns = getDefaultColumnCount()
        val parent = parentFragment
        if (parent is OnMediaFragmentListener) {
            mediaListener = parent
        }
    }

    /**
     * Any result refreshes the list, whatever the request or result code. ActivityResultEvent also
     * routes here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        refreshAfterResult(this, true)
    }

    /**
     * Orientation is read first, because the column count, spacing and saved keys all depend on
     * it. updateData runs here, before onCreateView, so neither the adapter nor the list exists
     * yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        landscape = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            1
        } else {
            0
        }
        var count = getDefaultColumnCount()
        if (landscape == 1) {
            count = ColumnCalculator.portraitToLandscape(count)
        }
        columnCount = count
        if (savedInstanceState != null) {
            columnCount = restoreColumnCount(savedInstanceState, count)
        }
        itemSpacing = ColumnCalculator.getItemSpacing(columnCount, landscape)
        itemHeight = ColumnCalculator.getItemHeight(itemSpacing, landscape)
        restoreSavedState(savedInstanceState)
        pageType = getPageTypeValue()
        val args = arguments
        if (args != null) {
            fullScreen = args.getBoolean(KEY_FULL_SCREEN, false)
        }
        updateData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewInflater = inflater
        return inflater.inflate(getLayoutResId(), container, false)
    }

    /**
     * Other fragments still subscribed reinstall their own shared-element callback on the
     * activity. This fragment no longer receives the event, since it unregistered in
     * onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(RefreshSharedElementEvent())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusRegistrar.unregister(this)
        unobserveData()
        releaseResources()
    }

    /**
     * Re-reports the selection count, which may have changed through SelectedChangedEvent while
     * this fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        if (isSelectMode()) {
            notifySelectionChanged()
        }
        reportVisibleRange()
    }

    /**
     * Only the current orientation's column key is written; restoreColumnCount converts it on the
     * way back. In select mode the view-model copy is refreshed too.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val simpleName = javaClass.simpleName
        outState.putBoolean("${simpleName}key-select-mode", isSelectMode())
        if (isSelectMode()) {
            postMediaList()
        }

        if (landscape == 1) {
            outState.putInt("${simpleName}key-column-land", columnCount)
        } else {
            outState.putInt("${simpleName}key-column-portrait", columnCount)
        }

        outState.putBoolean("${simpleName}key-in-detail", inDetail)
    }

    open fun getPageTypeValue(): Int {
        return -1
    }

    /**
     * Events are registered before the list is built. initScrollBar needs recyclerView, and
     * observeData runs only after initViews.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.fitsSystemWindows = !fullScreen
        EventBusRegistrar.register(this)
        initRecyclerView(view)
        if (supportsFastScroll()) {
            initScrollBar(view)
            initBackTop(view)
        }
        noPhotosLayout = view.findViewById<RelativeLayout>(R.id.cgallery_no_photos_layout)
        onViewPrepared(view)
        initViews()
        observeData()
        activity?.setExitSharedElementCallback(sharedElementCallback)

        if (getPageTypeValue() == 1) {
            val cache = GalleryCache.getInstance()
            cache.prepare(view.context)
            // Page type 1 mirrors the shared cache's selection into the adapter for as long as the
            // view lives.
            cache.selectionItems.observe(viewLifecycleOwner) { selectionItems ->
                adapter.setSelectedItems(selectionItems)
                adapter.refreshAll()
            }
        }
        if (isSelectMode()) {
            val liveData = viewModel.mediaListData

            // Restores the selection once, then stops observing
            liveData.observe(viewLifecycleOwner) { list ->
                selectedItems.clear()
                selectedItems.addAll(list)
                GalleryLiveData.albumItems.value = selectedItems
                notifySelectionChanged()
                onDataLoaded()
                liveData.removeObservers(viewLifecycleOwner)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityReenterEvent(event: ResultEvent<MediaItem>) {
        // Only the fragment whose class simple name matches the event target reacts, so sibling
        // fragments ignore returns meant for another screen.
        if (event.target == this::class.simpleName) {
            scrollToReenteredItem(event.item)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityResultEvent(event: ActivityResultEvent) {
        onActivityResult(event.requestCode, event.resultCode, event.data)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDetailActivityFinishEvent(event: DetailFinishEvent) {
        // This only applies when the target matches and the detail screen was not marked finished.
        // The fragment leaves the detail state and resumes Glide requests, which may have been
        // paused during a scroll-bar drag.
        if (event.target == this::class.simpleName && !event.finished) {
            setInDetailFlag(false)
            Glide.with(this).resumeRequests()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditorGo2Home(event: EditorGoHomeEvent) {
        setInDetailFlag(false)
        Glide.with(this).resumeRequests()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        updateData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshSharedElementCallback(event: RefreshSharedElementEvent) {
        activity?.setExitSharedElementCallback(sharedElementCallback)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onSelectedChangedEvent(event: SelectedChangedEvent) {
        if (!isResumed && isSelectMode()) {
            if (event.type == 0) {
                selectedItems.add(event.item)
            } else {
                val index = selectedItems.indexOf(event.item)
                if (index >= 0 && index < selectedItems.size) {
                    selectedItems.removeAt(index)
                }
            }
            val position = adapter.indexOfMedia(event.item)
            // The count is re-reported only when the item is in this adapter.
            if (position >= 0 && position < adapter.itemCount) {
                adapter.notifyItemChanged(position)
                notifySelectionChanged()
            }
        }
    }

}
