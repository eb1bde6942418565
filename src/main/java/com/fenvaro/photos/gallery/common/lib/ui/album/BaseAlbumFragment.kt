/*
 * Shows a grid of albums and lets the user long-press into a multi-select mode, where the bottom
 * control bar runs delete, rename and mark-as-top actions on the selected albums; tapping an album
 * outside that mode opens a detail fragment in album_detail_layout. Subclasses supply the layout,
 * the album LiveData and the media-stat display, and the base wires the RecyclerView, observers
 * and callbacks in onViewCreated. Selection lives in selectedAlbumItems and selectMode. It is
 * mirrored to the adapter, the control bar and EventBus events, and survives recreation through
 * Bundle keys prefixed with the class name. Delete and rename first fetch the albums' media
 * through the view model, then either act directly or, on Android R and later, go through
 * activity-result requests that return in onActivityResult with codes 2, 4 and 6.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import adapter.AlbumAdapter
import albumlist.AlbumListAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gallery.callback.AlbumSelectionListener
import app.gallery.callback.MediaPickListener
import app.gallery.callback.SelectionModeListener
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.ui.child.ChildAlbumFragment
import com.fenvaro.photos.gallery.common.lib.ui.child.PrivateAlbumFragment
import com.fenvaro.photos.gallery.common.lib.ui.child.RecyclerBinFragment
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.common.lib.widget.SelectAlbumControlBar
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R as SimpleR
import com.fenvaro.photos.gallery.simple.ext.continueMediaPick
import com.fenvaro.photos.gallery.simple.ext.copyMediaToAlbum
import com.fenvaro.photos.gallery.simple.ext.forEachFragment
import com.fenvaro.photos.gallery.simple.ext.getAlbumItems
import com.fenvaro.photos.gallery.simple.ext.isInPickerMode
import com.fenvaro.photos.gallery.simple.ext.requestDeleteAccess
import com.fenvaro.photos.gallery.simple.ext.putAlbumItems
import com.fenvaro.photos.gallery.simple.ext.replaceFragment
import com.fenvaro.photos.gallery.simple.ext.setFastScrollEnabled
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment
import com.fenvaro.photos.gallery.simple.ui.showDeleteDialog
import com.fenvaro.photos.gallery.simple.ui.showRenameDialog
import com.fenvaro.pinview.fragment.SetPinFragment
import com.fenvaro.promotion.ads.helper.AdsHelper
import util.AndroidVersion
import album.AlbumData
import data.MediaStatsRepository
import decoration.GridSpacingItemDecoration
import dialog.ProgressDialog
import event.MemoryUpdatedEvent
import event.SelectCountEvent
import event.SelectModeChangeEvent
import input.AlbumNameDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pin.PinFragmentListener
import app.prefs.HomePageState
import sort.SortManager
import app.ui.util.EventBusRegistrar
import app.ui.util.NightModeManager
import app.ui.util.ToastUtils

/**
 * Album Fragment 主抽象类
 *
 */
abstract class BaseAlbumFragment : Fragment() {
    /**
     * Inflater cloned with the day or night album theme in onCreateView; createAdapter uses it, so
     * the adapter can only be created after onCreateView.
     */
    protected lateinit var mLayoutInflater: LayoutInflater
    /**
     * Tracks whether the list is scrolled past its first item, so enableMediaScroll and
     * disableMediaScroll act only when that state changes.
     */
    private var scrolled = false
    /**
     * Set in onAttach only when the parent fragment implements the listener; when it stays null,
     * the scroll helpers only update scrolled.
     */
    private var mediaListener: BaseMediaFragment.OnMediaFragmentListener? = null
    protected lateinit var mRecyclerView: RecyclerView
    protected lateinit var mAdapter: AlbumAdapter
    protected lateinit var mBottomControlBar: SelectAlbumControlBar
    /**
     * Total from the latest AlbumData.getCount(); isAllAlbumsSelected compares the selection size
     * with it.
     */
    private var totalAlbumCount = 0
    /**
     * True while multi-select is active; it is saved and restored with the instance state, and
     * onViewCreated rebuilds the select-mode UI from it.
     */
    private var selectMode = false

    /**
     * 暂时保存的相册名称
     */
    private var pendingAlbumName: String? = null
    /**
     * Created in onAttach with the attaching context, so it exists before any observer or dialog
     * callback uses it.
     */
    protected lateinit var mProgressDialog: ProgressDialog

    /**
     * 是否显示插页式广告
     */
    protected var showInterstitialAd = false
    /**
     * Album last tapped outside select mode. It is read only when showInterstitialAd is true,
     * which onItemClick sets after assigning this field, and it is saved with the state only in
     * that case.
     */
    private lateinit var mClickAlbumItem: AlbumItem

    /**
     * 是否显示设置 Pin 码的 Fragment
     */
    protected var showSetPinFragment = false

    /**
     * 从参数读取，传给删除对话框
     */
    private var showRecyclerCheck = false

    /**
     * Scoped to the host activity, so fragments of the same activity share one view model with its
     * progress and album operations.
     */
    protected val viewModel: GalleryViewModel by activityViewModels()
    /**
     * Albums currently selected; isAlbumSelectable answers from this list, so what the adapter
     * shows as selected depends on it.
     */
    private val selectedAlbumItems: MutableList<AlbumItem> = mutableListOf()
    /**
     * Snapshot of the selection handed to getAlbumDetail, so clearing selectedAlbumItems
     * afterwards leaves the passed list unchanged.
     */
    private val displayAlbumItems: MutableList<AlbumItem> = mutableListOf()
    /**
     * Used by clearSelection to defer the reset to a later pass of the main loop.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 已经选择的所有多媒体数据
     */
    private val selectedMediaItems: MutableList<MediaItem> = mutableListOf()

    /**
     * 删除对话框返回的勾选结果，决定删除时采用哪种处理方式
     */
    private var isMediaPickerMode = true

    /**
     * 多媒体数据统计信息
     */
    private var mediaStats: SortManager = SortManager()


    /**
     * Runs from onCreate and reads the keys written in onSaveInstanceState, each prefixed with the
     * concrete class's simple name. With a null bundle nothing is restored and all fields keep
     * their defaults.
     */
    private fun restoreSavedState(bundle: Bundle?) {
        bundle?.let {
            val preFix = this::class.java.simpleName
            selectMode = it.getBoolean(preFix + KEY_SELECT_MODE)
            // Added to the existing list, which is still empty during onCreate.
            val albumItems = it.getAlbumItems(preFix + KEY_SELECT_ALBUM_ITEMS)
            selectedAlbumItems.addAll(albumItems)
            showInterstitialAd = it.getBoolean(preFix + KEY_SHOW_INTERSTITIAL_AD)
            // Present only when an ad was pending at save time; otherwise mClickAlbumItem stays
            // uninitialized, and it is not read because showInterstitialAd was restored as false.
            it.getParcelable<AlbumItem>(preFix + KEY_ALBUM_ITEM)?.also { item ->
                mClickAlbumItem = item
            }
            showSetPinFragment = it.getBoolean(preFix + KEY_SHOW_SET_PIN_FRAGMENT)
            // Hands the same bundle to subclasses so they can read their own keys.
            onRestoreState(it)
        }
    }

    /**
     * Called from onResume. If a tap showed an interstitial ad, opening the album was deferred to
     * this point; the flag is cleared first so the album opens only once. In picker mode nothing
     * happens and the flag stays set.
     */
    private fun showPendingInterstitialAd() {
        if (showInterstitialAd && !isInPickerMode()) {
            showInterstitialAd = false
            showAlbumFragment(mClickAlbumItem)
        }
    }

    /**
     * 切换调用指定位置的相册是否被选中
     *
     * @param position
     */
    private fun toggleSelection(position: Int) {
        // A null item from the adapter is ignored.
        mAdapter.getItem(position)?.also {
            // isAlbumSelectable returns whether the item is already in selectedAlbumItems, so this
            // removes a selected album and adds an unselected one; tapping the same album twice
            // leaves the selection as it was.
            if (albumAdapterListener.isAlbumSelectable(it)) {
                selectedAlbumItems.remove(it)
            } else {
                selectedAlbumItems.add(it)
            }
            // Only the tapped row is rebound; then the count and the control bar are refreshed.
            mAdapter.notifyItemChanged(position)
            updateSelectionUi()
        }
    }

    /**
     * Given to SetPinFragment when showAlbumFragment creates it, and again in onViewCreated after
     * recreation, because the callback object is not part of the saved state.
     */
    private val pinCallback = object : PinFragmentListener {
        // Clears the flag so a later onViewCreated does not look for a SetPinFragment again, and
        // supplies the fragment that SetPinFragment asks for.
        override fun createFragment(): Fragment {
            showSetPinFragment = false
            return createAlbumChildFragment()
        }

        override fun isDismissible(): Boolean {
            return true
        }
    }

    /**
     * Starts disabled and is enabled only while select mode is on, so back presses outside select
     * mode go to the rest of the dispatcher chain.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (selectMode) {
                // Disabled at once so the next back press goes to normal handling even before the
                // posted reset in clearSelection runs.
                clearSelection()
                isEnabled = false
            }
        }
    }

    private val albumAdapterListener = object : AlbumSelectionListener {
        override val isSelectionMode: Boolean
            get() = selectMode

        // Outside select mode, a tap tries to show an interstitial ad. If one is shown, the album
        // opens later from onResume via showPendingInterstitialAd; otherwise it opens immediately.
        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            if (selectMode) {
                toggleSelection(position)
            } else {
                mAdapter.getItem(position)?.also { item ->
                    mClickAlbumItem = item
                    activity?.also { context ->
                        showInterstitialAd = AdsHelper.getInstance(context.application)
                            .showInterstitialAd(context, "", true, null)
                        if (!showInterstitialAd) {
                            showAlbumFragment(item)
                        }
                    }
                }
            }
        }

        // Enters select mode with the pressed album as the first selection. If select mode is
        // already on, a long press does nothing, and a non-selectable album only shows a toast.
        override fun onItemLongClick(position: Int) {
            // Subclasses can turn off long-press selection by overriding canSelect.
            if (!canSelect()) return
            mAdapter.getItem(position)?.also {
                if (it.isSelectable()) {
                    if (!selectMode) {
                        selectMode = true
                        updateSelectMode(true)
                        backPressedCallback.isEnabled = true
                        selectedAlbumItems.add(it)
                        updateSelectionUi()
                        // All rows are rebound because isSelectionMode now reads true for every
                        // row.
                        mAdapter.notifyDataSetChanged()
                    }
                } else {
                    context?.also { context ->
                        ToastUtils.showDefaultToast(context)
                    }
                }
            }

        }

        /**
         * 从专辑选择移动到新专辑时间
         */
        override fun onSelectionChanged() {
            // Asks for a name, then opens GalleryPickerActivity with it. When the fragment has
            // arguments, that same Bundle is reused, so these keys are also written into the
            // fragment's own arguments.
            context?.let { context ->
                AlbumNameDialog.show(context) { name ->
                    val intent = Intent(context, GalleryPickerActivity::class.java)
                    val args = arguments ?: Bundle()
                    args.putString("key-album-name", name)
                    args.putBoolean("key-select-album", false)
                    args.putInt("args-media-type", 1)
                    intent.putExtras(args)
                    startActivity(intent)
                }
            }
        }

        // Returns membership in the selection, not whether the album may be selected;
        // toggleSelection relies on this.
        override fun isAlbumSelectable(albumItem: AlbumItem): Boolean {
            return selectedAlbumItems.contains(albumItem)
        }
    }

    /**
     * 底部控制栏的回调
     */
    private val toolbarCallback = object : SelectionModeListener {
        // Shows the delete dialog and stores its checkbox result in isMediaPickerMode. It then
        // fetches the selected albums' media with request code 0, which MediaResultListener
        // handles as the delete path.
        override fun onEnterSelection() {
            context?.also { context ->
                context.showDeleteDialog(showRecyclerCheck) { checked ->
                    isMediaPickerMode = checked
                    displayAlbumItems.clear()
                    displayAlbumItems.addAll(selectedAlbumItems)
                    viewModel.getAlbumDetail(displayAlbumItems, mediaListListener, 0)
                }
            }
        }

        // Renames only the first selected album, and does nothing with an empty selection. On
        // Android R and later, the name is kept in pendingAlbumName and the media are fetched with
        // request code 1, which leads to continueMediaPick and then onActivityResult code 6. Older
        // versions rename directly through the view model.
        override fun onExitSelection() {
            if (selectedAlbumItems.size > 0) {
                val item = selectedAlbumItems[0]
                context?.also { c ->
                    c.showRenameDialog(item) { name, _ ->
                        pendingAlbumName = name
                        if (AndroidVersion.isAtLeastR()) {
                            displayAlbumItems.clear()
                            displayAlbumItems.addAll(selectedAlbumItems)
                            viewModel.getAlbumDetail(displayAlbumItems, mediaListListener, 1)
                        } else {
                            mProgressDialog.setMessage(R.string.renaming)
                            viewModel.renameAlbum(item, name)
                        }
                    }
                }
            }
        }

        // Passes only the first selected album to markAlbumTop, then leaves select mode; with an
        // empty selection only the reset runs.
        override fun onSelectAll() {
            displayAlbumItems.clear()
            displayAlbumItems.addAll(selectedAlbumItems)
            if (displayAlbumItems.isNotEmpty()) {
                viewModel.markAlbumTop(displayAlbumItems[0])
            }
            clearSelection()
        }
    }

    /**
     * One instance serves both getAlbumDetail requests; the request code tells them apart.
     */
    private val mediaListListener = MediaResultListener()

    /**
     * 处理多媒体列表获取到的结果
     */
    private inner class MediaResultListener : MediaPickListener {
        // An empty list does nothing. Code 0 is the delete path. On Android R and later, it starts
        // copyMediaToAlbum (result 4) when the dialog was checked and requestDeleteAccess (result
        // 2) otherwise. Before R, it sets the progress dialog message and calls moveMediaToTrash
        // or dropMedia directly. Code 1 is the rename path and acts only on R and later.
        override fun onMediaItemsPicked(mediaList: List<MediaItem>, requestCode: Int) {
            if (mediaList.isNotEmpty()) {
                val finalItems = mediaList.toMutableList()
                when (requestCode) {
                    0 -> {
                        if (AndroidVersion.isAtLeastR()) {
                            if (isMediaPickerMode) {
                                copyMediaToAlbum(this@BaseAlbumFragment, finalItems, 4)
                            } else {
                                requestDeleteAccess(this@BaseAlbumFragment, finalItems, 2)
                            }
                        } else {
                            mProgressDialog.setMessage(SimpleR.string.deleting)
                            if (isMediaPickerMode) {
                                viewModel.moveMediaToTrash(finalItems)
                            } else {
                                viewModel.dropMedia(finalItems)
                            }
                        }
                    }
                    1 -> {
                        if (AndroidVersion.isAtLeastR()) {
                            selectedMediaItems.clear()
                            // Kept until onActivityResult receives code 6, which passes them with
                            // pendingAlbumName to renameAlbumAfterAndroidR.
                            selectedMediaItems.addAll(finalItems)
                            continueMediaPick(this@BaseAlbumFragment, finalItems, 6)
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the selection from every selectable adapter item. Non-selectable items are skipped,
     * so the count can stay below totalAlbumCount.
     */
    fun selectAll() {
        selectedAlbumItems.clear()
        for (i in 0 until mAdapter.itemCount) {
            mAdapter.getItem(i)?.also {
                if (it.isSelectable()) {
                    selectedAlbumItems.add(it)
                }
            }
        }
        updateSelectionUi()
        mAdapter.notifyDataSetChanged()
    }

    fun clearSelectedAlbums() {
        selectedAlbumItems.clear()
        updateSelectionUi()
        mAdapter.notifyDataSetChanged()
    }

    abstract fun getLayoutResId(): Int

    /**
     * Returns the number of selected albums, not the total.
     */
    fun getAlbumCount() = selectedAlbumItems.size

    fun isSelectMode() = selectMode

    /**
     * For example, 7 albums loaded and 7 selected gives true; an empty load with nothing selected
     * also gives true, since 0 equals 0.
     */
    fun isAllAlbumsSelected() = selectedAlbumItems.size == totalAlbumCount

    open fun onViewReady(view: View) = Unit

    open fun canSelect() = true

    /**
     * Passed to MoreAlbumFragment; this fragment's own grid uses 12 spans split by the span
     * lookup.
     */
    open fun getColumnCount() = 5

    /**
     * State is restored here, before any view exists; onViewCreated later applies it to the view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreSavedState(savedInstanceState)
        arguments?.also {
            showRecyclerCheck = it.getBoolean("key-show-recycler_check")
        }
    }

    open fun onRestoreState(bundle: Bundle) {
    }

    open fun onAlbumDataLoaded(data: AlbumData) {
    }

    open fun onSpecialAlbumClick() {
    }

    /**
     * Must run after onCreateView, because it uses the themed mLayoutInflater.
     */
    open fun createAdapter(): AlbumAdapter = AlbumListAdapter(mLayoutInflater, albumAdapterListener)

    open fun createItemDecoration(context: Context): RecyclerView.ItemDecoration {
        return GridSpacingItemDecoration(
            context,
            R.dimen.album_horizontal_spacing,
            R.dimen.album_vertical_spacing,
            R.dimen.album_edge_spacing
        )
    }

    /**
     * The lookup divides the 12-span grid; an item given 4 spans fits three per row, and one given
     * 3 fits four.
     */
    open fun createSpanSizeLookup(orientation: Int): GridLayoutManager.SpanSizeLookup =
        AlbumSpanSizeLookup(mAdapter, orientation)

    open fun createChildFragment(args: Bundle?): ChildAlbumFragment {
        return ChildAlbumFragment.newInstance(args)
    }

    open fun createMoreAlbumFragment(args: Bundle?): MoreAlbumFragment {
        return MoreAlbumFragment.newInstance(args, getColumnCount())
    }

    open fun createRecyclerBinFragment(args: Bundle?): RecyclerBinFragment {
        return RecyclerBinFragment.newInstance(arguments)
    }

    /**
     * Reached through pinCallback.createFragment.
     */
    open fun createAlbumChildFragment(): PrivateAlbumFragment {
        return PrivateAlbumFragment.newInstance()
    }

    /**
     * Called on every stats LiveData update, on each MemoryUpdatedEvent, and once in onViewCreated
     * with the current stats.
     */
    abstract fun updateMediaStats(mediaStats: SortManager)

    /**
     * Posts the selected count and the all-selected flag on EventBus, then passes the list to the
     * control bar.
     */
    open fun updateSelectionUi() {
        EventBus.getDefault().post(SelectCountEvent(selectedAlbumItems.size, isAllAlbumsSelected()))
        mBottomControlBar.updateSelected(selectedAlbumItems)
    }

    /**
     * Shows the bottom control bar only in select mode; callers set the selectMode field
     * themselves.
     */
    open fun updateSelectMode(selectMode: Boolean) {
        EventBus.getDefault().post(SelectModeChangeEvent(selectMode))
        mBottomControlBar.visibility = if (selectMode) View.VISIBLE else View.GONE
    }

    /**
     * Chooses the fragment by albumType(). Type 18 calls onSpecialAlbumClick and opens nothing; 5
     * opens the more-albums fragment; 8 opens SetPinFragment with pinCallback and sets
     * showSetPinFragment; 4 opens the recycler-bin fragment. Any other type opens a child fragment
     * with the item stored under KEY_ALBUM_ITEM.
     */
    private fun showAlbumFragment(item: AlbumItem) {
        if (item.albumType() == 18) {
            onSpecialAlbumClick()
            return
        }
        val fragment: Fragment
        val tag: String
        when (item.albumType()) {
            5 -> {     //显示更多专辑
                fragment = createMoreAlbumFragment(arguments)
                tag = MoreAlbumFragment::class.java.simpleName
            }

            8 -> {
                showSetPinFragment = true
                fragment = run {
                    val f = SetPinFragment.newInstance(true)
                    f.setCallback(pinCallback)
                    f
                }
                tag = SetPinFragment::class.java.simpleName
            }

            4 -> {
                fragment = createRecyclerBinFragment(arguments)
                tag = RecyclerBinFragment::class.java.simpleName
            }

            else -> {
                // When the fragment has arguments, that Bundle is reused, so the album item is
                // also stored in the fragment's own arguments.
                val args = arguments ?: Bundle()
                args.putParcelable(KEY_ALBUM_ITEM, item)
                fragment = createChildFragment(args)
                tag = ChildAlbumFragment::class.java.simpleName
            }
        }
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException. The tag is the simple class name chosen above.
        activity?.also {
            (it as AppCompatActivity).replaceFragment(fragment, R.id.album_detail_layout, tag)
        }
    }

    /**
     * Delivered on the main thread; redraws the last stats received rather than loading new ones.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdate(event: MemoryUpdatedEvent) {
        updateMediaStats(mediaStats)
    }

    private fun observeViewModel() {
        //观察所有的多媒体数据
        MediaStatsRepository.getMediaStatsLiveData().observe(viewLifecycleOwner) {
            it?.also {
                mediaStats = it
                updateMediaStats(it)
            }
        }

        // The count is stored before the adapter gets the list, so isAllAlbumsSelected uses the
        // new total.
        getAlbumLiveData().observe(viewLifecycleOwner) { data ->
            totalAlbumCount = data.getCount()
            onAlbumDataLoaded(data)
            mAdapter.setAlbums(data.getAlbums())
        }
        // Progress events are handled only in select mode. A start with total 5 shows "0 / 5", a
        // step with progress 3 shows "3 / 5", and the finish clears the selection and closes the
        // dialog.
        viewModel.progressData.observe(viewLifecycleOwner) { event ->
            if (selectMode) {
                if (event.isStarted()) {
                    mProgressDialog.max = event.getTotal()
                    mProgressDialog.progress = 0
                    mProgressDialog.setProgressText("0 / ${event.getTotal()}")
                    mProgressDialog.show()
                } else if (event.isFinished()) {
                    clearSelection()
                    if (mProgressDialog.isShowing) {
                        mProgressDialog.dismiss()
                    }
                } else {
                    // Steps that arrive while the dialog is not showing are dropped.
                    if (mProgressDialog.isShowing) {
                        mProgressDialog.progress = event.getProgress()
                        mProgressDialog.setProgressText("${event.getProgress()} / ${event.getTotal()}")
                    }
                }
            }
        }
    }

    abstract fun getAlbumLiveData(): LiveData<AlbumData>

    private fun initRecyclerView(view: View) {
        mRecyclerView = view.findViewById(R.id.album_list)
        setFastScrollEnabled(mRecyclerView, false)
        mAdapter = createAdapter()
        mRecyclerView.adapter = mAdapter
        // The grid has 12 spans; createSpanSizeLookup decides how many each item takes, given the
        // current screen orientation.
        val layoutManager = GridLayoutManager(view.context, 12)
        layoutManager.spanSizeLookup = createSpanSizeLookup(view.context.resources.configuration.orientation)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.addItemDecoration(createItemDecoration(view.context))
        // GridLayoutManager extends LinearLayoutManager, so the check below passes for this grid.
        // Only the idle state is handled, so the media listener is updated once a scroll settles.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val manager = recyclerView.layoutManager
                    if (manager is LinearLayoutManager) {
                        // The list counts as at the top only while position 0 is the first visible
                        // item; anything further down enables media scroll.
                        if (manager.findFirstVisibleItemPosition() > 0) {
                            enableMediaScroll()
                        } else {
                            disableMediaScroll()
                        }
                    }
                }
            }
        })
    }

    /**
     * Acts only on the first call after a change; repeated idle events on the same side return
     * early.
     */
    protected fun enableMediaScroll() {
        if (scrolled) return
        scrolled = true
        mediaListener?.also {
            if (it.isBackTopShown()) {
                it.setBackTopShown(true)
            }
        }
    }

    protected fun disableMediaScroll() {
        if (!scrolled) return
        scrolled = false
        mediaListener?.also {
            if (it.isBackTopShown()) {
                it.setBackTopShown(false)
            }
        }
    }

    /**
     * Posting runs the reset after the current callback returns, such as after the progress
     * observer, onSelectAll or onActivityResult.
     */
    fun clearSelection() {
        mainHandler.post {
            clearSelectionState()
        }
    }

    /**
     * Turns the select-mode UI off, then clears the flag and the list, refreshes the count,
     * rebinds all rows and stops intercepting back presses.
     */
    private fun clearSelectionState() {
        updateSelectMode(false)
        selectMode = false
        selectedAlbumItems.clear()
        updateSelectionUi()
        mAdapter.notifyDataSetChanged()
        backPressedCallback.isEnabled = false
    }

    /**
     * Matches the result codes used in MediaResultListener. Code 2 from requestDeleteAccess and
     * code 4 from copyMediaToAlbum only end select mode. Code 6 from continueMediaPick renames
     * with the stored name and media. Other codes and non-OK results change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val name = pendingAlbumName

        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            clearSelection()
        } else if (resultCode == Activity.RESULT_OK && requestCode == 4) {
            clearSelection()
        } else if (resultCode == Activity.RESULT_OK && requestCode == 6) {
            name?.also {
                if (selectedMediaItems.isNotEmpty()) {
                    mProgressDialog.setMessage(R.string.renaming)
                    viewModel.renameAlbumAfterAndroidR(it, selectedMediaItems)
                }
            }
        }
    }

    /**
     * The back callback is bound to this fragment as lifecycle owner, so it is removed when the
     * fragment is destroyed. The stats spans come from HomePageState, with defaults of 3 in
     * portrait and 2 in landscape.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mProgressDialog = ProgressDialog(context)
        activity?.also {
            it.onBackPressedDispatcher.addCallback(this, backPressedCallback)
        }

        val state = HomePageState.getInstance(context)
        mediaStats.setPortraitSpan(state.getPortraitSpan(3))
        mediaStats.setLandscapeSpan(state.getLandscapeSpan(2))
        parentFragment?.let {
            if (it is BaseMediaFragment.OnMediaFragmentListener) {
                mediaListener = it
            }
        }
    }

    /**
     * The inflater is cloned with a theme wrapper, so the album layout uses the dark or light
     * theme reported by NightModeManager rather than the activity's theme.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        // inject the theme
        val theme = if (NightModeManager.getInstance(context).isNightMode()) {
            R.style.AlbumTheme_Dark
        } else {
            R.style.AlbumTheme_Light
        }
        mLayoutInflater = inflater.cloneInContext(ContextThemeWrapper(context, theme))
        val view = mLayoutInflater.inflate(getLayoutResId(), container, false)
        mRecyclerView = view.findViewById(R.id.album_list)
        mBottomControlBar = view.findViewById(R.id.bottom_select_control_bar)
        return view
    }

    /**
     * Opens an album whose opening was deferred by an interstitial ad.
     */
    override fun onResume() {
        super.onResume()
        showPendingInterstitialAd()
    }

    /**
     * Keys carry the class-name prefix that restoreSavedState expects; the clicked album is
     * written only while an ad is pending.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val key = this::class.java.simpleName
        outState.putBoolean(key + KEY_SELECT_MODE, selectMode)
        outState.putAlbumItems(key + KEY_SELECT_ALBUM_ITEMS, selectedAlbumItems)
        outState.putBoolean(key + KEY_SHOW_INTERSTITIAL_AD, showInterstitialAd)
        if (showInterstitialAd) {
            outState.putParcelable(key + KEY_ALBUM_ITEM, mClickAlbumItem)
        }
        outState.putBoolean(key + KEY_SHOW_SET_PIN_FRAGMENT, showSetPinFragment)
        viewModel.release()
    }

    /**
     * Order matters here: the control bar callback and the RecyclerView with its adapter are set
     * up before observeViewModel, because the observers touch mAdapter and mProgressDialog.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBusRegistrar.register(this)
        mBottomControlBar.mCallback = toolbarCallback
        initRecyclerView(view)
        onViewReady(view)
        observeViewModel()
        updateMediaStats(mediaStats)
        // After recreation, select mode restored in onCreate is shown again and back handling is
        // re-enabled.
        if (selectMode) {
            updateSelectMode(true)
            updateSelectionUi()
            backPressedCallback.isEnabled = true
        }
        // A SetPinFragment restored by the fragment manager has lost its callback, so pinCallback
        // is set again on every one found.
        if (showSetPinFragment) {
            activity?.also {
                val manager = it.supportFragmentManager
                manager.forEachFragment { f1 ->
                    if (f1 is SetPinFragment) {
                        f1.setCallback(pinCallback)
                    }
                }
            }
        }
    }

    /**
     * Unregisters what onViewCreated registered, so event delivery continues after the view is
     * gone until the fragment itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusRegistrar.unregister(this)
    }

    /**
     * Suffixes for saved-state keys, each combined with the class name; KEY_ALBUM_ITEM is also
     * used without a prefix as the argument key for the child album fragment.
     */
    companion object {
        private const val KEY_SELECT_MODE = "key-select-mode"
        private const val KEY_SELECT_ALBUM_ITEMS = "key-select-album-items"
        private const val KEY_SHOW_INTERSTITIAL_AD = "key-show-interstitial-ad"
        private const val KEY_SHOW_SET_PIN_FRAGMENT = "key-show-set-pin-fragment"
        private const val KEY_ALBUM_ITEM = "key-album-item"
    }
}
