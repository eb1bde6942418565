/*
 * Shows the media of one album, taken from the "key-album-item" argument, in a grid fed by the
 * view model's mediaLiveData. observeData registers a forever observer that replaces mediaItems,
 * submits the list to ChildAlbumAdapter and refreshes the empty view and the image/video subtitle,
 * and unobserveData removes it. In select mode a top bar tracks the selection. Opening an item
 * publishes mediaItems and an index to GalleryLiveData. onViewPrepared sets up a gift switch and,
 * for pageType 0 non-premium users, a banner that onDestroyView releases. restoringMenuCallback
 * gives subclasses a delete and restore select bar.
 */
package com.fenvaro.photos.gallery.common.lib.ui.child

import adapters.ChildAlbumAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import app.gallery.callback.ToolbarListener
import androidx.lifecycle.Observer
import callback.SelectCallback
import com.fenvaro.photos.gallery.common.lib.ui.base.BaseControlMediaFragment
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R as SimpleR
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ext.isPremium
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.promotion.ads.helper.AdsHelper
import config.GiftConfig
import gift.GiftUtils
import app.adapter2.MediaAdapter
import res.IdResources
import res.LayoutResources
import res.StringResources
import res.ThemeResources
import state.ListState
import app.ui.util.NightModeManager
import utils.findApplication
import java.util.Collections
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

open class ChildAlbumFragment :
    BaseControlMediaFragment() {

    /**
     * Becomes true once state is saved and is reset when the fragment starts again. onDetach uses
     * it to decide whether to keep the loaded media.
     */
    private var stateSaved = false

    /**
     * Builds the adapter from the base fragment's diff callback and holder listener, using this
     * fragment's own layout inflater.
     */
    override fun createAdapter(): MediaAdapter {
        return ChildAlbumAdapter(this.layoutInflater, this.diffCallback, this.holderListener)
    }

    override fun updateData() {
        albumItem?.let {
            // typeFlag is true only when getPageTypeValue() returns 1. This class returns 0, so
            // the flag is false unless a subclass overrides it. When albumItem is null, nothing is
            // requested.
            val typeFlag = getPageTypeValue() == 1
            if (it.albumType() == 3) {
                viewModel.getAlbumChildrenList(
                    it,
                    0,
                    columnCount,
                    typeFlag
                )
            } else {
                viewModel.getAlbumChildrenList(it, 0, columnCount, typeFlag)
            }
        }
    }


    override fun notifySelectionChanged() {
        super.notifySelectionChanged()
        // The bar is refreshed after each change. For example, with 4 of 10 items selected it
        // shows 4 and leaves select-all unticked.
        selectTopView.setSelectCount(getSelectedCount())
        selectTopView.setAllSelected(isAllSelected())
    }

    /**
     * Set from the arguments in onCreate. It stays null when no album was passed, which leaves the
     * title unset and makes updateData request nothing.
     */
    private var albumItem: AlbumItem? = null
    protected lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    protected lateinit var toolbar: Toolbar
    private lateinit var selectTopView: SelectTopView
    /**
     * Bound in onViewPrepared. notifySelectMode writes to it and to selectTopView, so
     * notifySelectMode must not run before the view is prepared.
     */
    private lateinit var giftSwitchView: GiftSwitchView


    private lateinit var bannerAdLayout: FrameLayout
    /**
     * Null states are ignored. updateSelection runs after mediaItems is replaced, so
     * isAllSelected there compares against the new list.
     */
    private val dataObserver = Observer<ListState<GalleryItem>> {
        it?.let { listState ->
            it.items.let {
                // The adapter gets listState.items, while selection counts and detail indexes are
                // measured against listState.mediaItems.
                mediaItems = listState.mediaItems
                updateSelection(it)
                setNoPhotosVisible(it.isEmpty())
                adapter.submitList(it)
                updateSubtitle(listState.imageCount, listState.videoCount)
            }
        }
    }
    private val selectCallback = object : SelectCallback {
        override fun selectAll() {
            this@ChildAlbumFragment.selectAllMedia()
        }

        override fun clearSelection() {
            this@ChildAlbumFragment.clearSelection()
        }

        // The cancel button leaves select mode.
        override fun clearSelectedAlbums() {
            this@ChildAlbumFragment.exitSelectMode()
        }
    }

    /**
     * Empty until the first emission, so until then isAllSelected compares selectedItems.size with
     * 0.
     */
    protected var mediaItems: List<MediaItem> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so anything the base class does during onCreate already sees
        // the album.
        albumItem = arguments?.getParcelable("key-album-item")
        super.onCreate(savedInstanceState)
    }

    override fun isAllSelected(): Boolean {
        // Only counts are compared: 10 selected of 10 media items gives true, and 9 of 10 gives
        // false.
        return selectedItems.size == mediaItems.size
    }

    override fun getLayoutResId(): Int = LayoutResources.fragment_child_album

    override fun isSelectEnabled(): Boolean {
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 日间黑夜模式下不一样的主题
        return inflater.cloneInContext(
            ContextThemeWrapper(
                context,
                if (NightModeManager.getInstance(inflater.context)
                        .isNightMode()
                ) ThemeResources.theme_dark else ThemeResources.theme_light
            )
        ).let {
            // The base fragment inflates through the themed inflater, so the layout takes
            // theme_dark or theme_light as NightModeManager reports when the view is created.
            super.onCreateView(it, container, savedInstanceState)
        }
    }

    /**
     * Releases the banner under the same pageType 0 and non-premium conditions that show it in
     * onViewPrepared.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        bannerAdLayout.removeAllViews()
        val context = context
        if (context != null && pageType == 0){
            if (!context.isPremium()) {
                context.findApplication()?.let {  itApplication ->
                    val  adsHelper = AdsHelper.getInstance(itApplication)
                    adsHelper.destroyBanner(bannerAdLayout)
                }
            }
        }
    }

    override fun getPageTypeValue(): Int {
        // An override that returns 1 makes updateData pass typeFlag as true.
        return 0
    }

    override fun onDetach() {
        super.onDetach()
        // After a plain detach, the album's list is cleared so that a later observer of
        // mediaLiveData does not start with it. After a saved state, the list is kept.
        // dataObserver skips the null value.
        if (!stateSaved) {
            viewModel.mediaLiveData.value = null
        }
    }

    override fun observeData() {
        // observeForever is not bound to a lifecycle, so the observer, and with it this fragment,
        // stays registered until unobserveData removes it.
        viewModel.mediaLiveData.observeForever(dataObserver)
    }

    override fun unobserveData() {
        viewModel.mediaLiveData.removeObserver(dataObserver)
    }

    override fun onViewPrepared(view: View) {
        super.onViewPrepared(view)
        titleView = view.findViewById(IdResources.tv_title)
        subtitleView = view.findViewById(IdResources.tv_subtitle)
        albumItem?.apply {
            titleView.text = getDisplayName(view.context)
        }
        toolbar = view.findViewById(IdResources.children_toolbar)

        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        selectTopView = view.findViewById(IdResources.select_top_bar)
        selectTopView.init()
        selectTopView.setSelectCallback(selectCallback)



        giftSwitchView = view.findViewById(IdResources.iv_gift_cover)
        // The gift view shows only when gifts are enabled, not yet purchased and not restricted
        // for this context; bindLifecycle ties it to the fragment's lifecycle.
        if (GiftConfig.isEnabled() && !GiftUtils.isPurchased() && !GiftUtils.isRestricted(view.context)) {
            giftSwitchView.visibility = View.VISIBLE
            GiftUtils.showGift(activity, giftSwitchView)
            giftSwitchView.bindLifecycle(lifecycle)
        } else {
            giftSwitchView.visibility = View.GONE
        }


        // Restores the select bar and its counts when the view is recreated while select mode is
        // still on.
        if (isSelectMode()) {
            selectTopView.visibility = View.VISIBLE
            selectTopView.setSelectCount(getSelectedCount())
            selectTopView.setAllSelected(isAllSelected())
        }

        bannerAdLayout = view.findViewById(IdResources.gallery_bannerAd)
        // Matches the conditions in onDestroyView: a banner loads only for pageType 0 and
        // non-premium users.
        if (pageType == 0){
            if (!view.context.isPremium()) {
                view.context.findApplication()?.let {   itApplication ->
                    val  adsHelper = AdsHelper.getInstance(itApplication)
                    adsHelper.loadBanner(
                        bannerAdLayout.context,
                        bannerAdLayout
                    )
                }

            }
        }


    }

    /**
     * Publishes the full media list to the shared holder for the current mode, then marks the
     * detail screen as open.
     */
    override fun updateSelectedData(item: MediaItem?) {
        if (isSelectMode()) {
            GalleryLiveData.selectedItems.value = mediaItems
        } else {
            GalleryLiveData.mediaItems.value = mediaItems
        }
        setInDetailFlag(true)
    }

    open fun updateSelection(list: List<GalleryItem>) {
        // This open hook runs from dataObserver after mediaItems is replaced. In select mode it
        // recomputes the select-all tick against the new list.
        if (isSelectMode()) {
            selectTopView.setAllSelected(isAllSelected())
        }
    }

    override fun notifySelectMode(isSelectMode: Boolean) {
        super.notifySelectMode(isSelectMode)
        selectTopView.visibility = if (isSelectMode) View.VISIBLE else View.GONE
        // The gift view is disabled while select mode is on and enabled again when select mode
        // ends.
        giftSwitchView.isEnabled = !isSelectMode
    }

    override fun postSelectedCount(position: Int) {
        var finalPosition = position
        // An item that is not a MediaItem keeps its adapter position as the published index.
        val item = adapter.getItem(position)
        if (item is MediaItem) {
            // Maps an adapter position to an index in mediaItems. This needs mediaItems sorted by
            // MediaItem.getTimeComparator(). For example, an item at adapter position 5 found at
            // index 3 publishes 3.
            finalPosition = Collections.binarySearch(mediaItems, item, MediaItem.getTimeComparator())
        }
        // A miss from binarySearch is negative, for example -3 for insertion point 2. Both a miss
        // and a position past the end of mediaItems fall back to 0.
        if (finalPosition < 0 || finalPosition >= mediaItems.size) {
            finalPosition = 0
        }
        // Writes to the counter that matches the list updateSelectedData published for the same
        // mode.
        if (isSelectMode()) {
            GalleryLiveData.selectedCount.value = finalPosition

        } else {
            GalleryLiveData.count.value = finalPosition
        }


    }

    fun updateSubtitle(imageCount: Int, videoCount: Int) {
        // The format depends on which counts are zero: 5 images and 0 videos gives image_count, 0
        // and 3 gives video_count, and any other pair, including 0 and 0, gives image_video_count.
        val string = if (imageCount != 0 && videoCount == 0) {
            getString(StringResources.image_count, imageCount)
        } else if (imageCount == 0 && videoCount != 0) {
            getString(StringResources.video_count, videoCount)
        } else {
            getString(StringResources.image_video_count, imageCount, videoCount)
        }
        subtitleView.text = string
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        stateSaved = true
    }

    override fun onStart() {
        super.onStart()
        stateSaved = false
    }

    /**
     * The select bar of the recycle bin and the private album: delete removes the selection for
     * good (delete), and the more menu puts it back where it came from (restore).
     */
    protected fun restoringMenuCallback(
        delete: (MutableList<MediaItem>) -> Unit,
        restore: (MutableList<MediaItem>) -> Unit
    ): ToolbarListener {
        val base = super.getMenuCallback()
        // Delegation through "by base" keeps every other ToolbarListener method as the base
        // fragment's menu callback provides it.
        return object : ToolbarListener by base {
            override fun onShowDialog() {
                // With an empty selection nothing happens. Otherwise the callback gets a new
                // mutable copy of the selected media.
                if (getSelectedMedia().isNotEmpty()) delete(getSelectedMedia().toMutableList())
            }

            override fun onPopupMenu(view: View) {
                PopupMenu(view.context, view).apply {
                    // Adds a single restore entry; the click listener does not check which entry
                    // was clicked.
                    menu.add(SimpleR.string.gallery_restore)
                    setOnMenuItemClickListener {
                        if (getSelectedMedia().isNotEmpty()) restore(getSelectedMedia().toMutableList())
                        true
                    }
                    show()
                }
            }
        }
    }

    companion object {

        fun newInstance(args: Bundle?): ChildAlbumFragment {
            val fragment = ChildAlbumFragment()
            // Null args leave albumItem null, so the screen loads no media.
            fragment.arguments = args
            return fragment
        }
    }


}
