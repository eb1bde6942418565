/*
 * Timeline photo grid that shows grouped media, tracks which items are selected in each group and
 * handles group-header selection. Two LiveData sources feed it through observeForever. Timeline
 * lists go to onDataLoaded, which submits them to the adapter and stores counts. The shared
 * GroupModeLiveData drives onModeChanged, which rebuilds the per-group selection and asks the view
 * model to refresh with that mode. The mode is read from HomePageState in onAttach and published
 * in onViewPrepared. observeData and unobserveData have to be called in pairs, because forever
 * observers are not tied to a lifecycle.
 */
package com.fenvaro.photos.gallery.common.lib.ui.photos

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import callback.SearchClickListener
import app.gallery.callback.TimeLineSelectionListener
import com.fenvaro.photos.gallery.common.lib.ui.base.BaseControlMediaFragment
import com.fenvaro.photos.gallery.common.lib.ui.search.SearchFragment
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import event.SelectedChangedEvent
import livedata.GroupModeLiveData
import app.adapter2.MediaAdapter
import photoadapter.PhotosAdapter
import app.prefs.HomePageState
import res.IdResources
import res.LayoutResources
import state.ListState

open class PhotosBaseFragment : BaseControlMediaFragment() {
    /**
     * Media and extra counts from the last loaded state; isAllSelected compares the selection size
     * with their sum.
     */
    private var mediaTotal = 0
    private var mediaExtra = 0
    private val viewModel3: BaseViewModel by activityViewModels()
    /**
     * Holds 2 until onAttach reads the stored mode, and changes when GroupModeLiveData reports a
     * different one.
     */
    private var groupMode = 2
    /**
     * Maps each group key to the selected media items of that group; it is rebuilt on a mode
     * change or select-all and cleared on reset, clear or leaving select mode.
     */
    private val groupedMedia: MutableMap<String, MutableList<MediaItem>> =
        mutableMapOf()

    override fun getPageTypeValue(): Int {
        return 1
    }

    override fun getLayoutResId(): Int {
        return LayoutResources.fragment_photos
    }

    open fun getDataLiveData(): LiveData<ListState<GalleryItem>> {
        return viewModel.timeLineLiveData
    }

    protected fun getGroupMode(): Int {
        return groupMode
    }

    override fun onPortraitColumnCountChanged(count: Int) {
        context?.also { HomePageState.getInstance(it).setColumnCount(count) }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        groupMode = HomePageState.getInstance(context).getTimeLineMode(getDefaultGroupMode())
    }

    private val dataObserver = Observer<ListState<GalleryItem>> {
        onDataLoaded(it)
    }

    private val modeObserver = Observer<Int> {
        onModeChanged(it)
    }

    private val groupCallback = object : TimeLineSelectionListener {
        override fun isGroupSelected(groupItem: TimeLineGroupItem): Boolean {
            // A header reporting 12 children reads as selected only when exactly 12 items of its
            // group are in the map; a group with no entry reads as unselected.
            return groupedMedia[groupItem.getGroupKey(getGroupMode())]?.let { group ->
                group.size == groupItem.getChildCount()
            } ?: false
        }

        override fun onGroupSelectChanged(selectedPosition: Int, itemCount: Int, selected: Boolean) {
            // Selects the items after the header up to the next group header.
            var index = selectedPosition
            val list = adapter
            val listItemCount = list.itemCount
            while (index < listItemCount) {
                setItemSelected(index, selected)
                if (list.getItem(index) is TimeLineGroupItem) {
                    break
                }
                index++
            }
        }
    }

    private val selectionCallback = object : SearchClickListener {
        override fun onSearchClick() {
            if (activity is AppCompatActivity) {
                val activity = activity as AppCompatActivity
                activity.addFragment(
                    SearchFragment.newInstance(),
                    IdResources.search_container, SearchFragment::class.simpleName
                )
            }
        }
    }

    private fun onDataLoaded(data: ListState<GalleryItem>) {
        val list = data.items
        // Counts are stored before onDataChanged, so subclasses see the updated totals, and the
        // select helper only gets the new list while selection is enabled.
        adapter.submitList(list)
        mediaTotal = data.getMediaCount()
        mediaExtra = data.getExtraCount()
        setNoPhotosVisible(list.isEmpty())
        if (isSelectEnabled()) {
            getSelectHelper().setItems(list)
        }
        onDataChanged(data)
    }

    open fun onDataChanged(data: ListState<GalleryItem>) {

    }

    private fun onModeChanged(mode: Int) {
        // The map is rebuilt only when the mode actually changes, since group keys depend on the
        // mode; the refresh runs on every notification, including delivery of the unchanged
        // current mode.
        if (groupMode != mode) {
            groupMode = mode
            groupedMedia.clear()
            selectedItems.forEach {
                updateGroup(SelectedChangedEvent(0, it), true)
            }
        }
        onDataUpdated()
        updateData()
    }

    open fun onDataUpdated() {

    }

    // Keeps the per-group selection lists in step with a selection change.
    private fun updateGroup(event: SelectedChangedEvent, notifyAdapter: Boolean) {
        // Type 0 adds the item if absent and type 1 removes it. An item with no group key, a
        // duplicate add, or a removal from a group with no entry leaves updated false. A removal
        // from a known group returns true even if the item was not in it.
        val item = event.item
        val updated = item.getGroupKey(groupMode)?.let { key ->
            groupedMedia[key].let { list ->
                if (list == null) {
                    if (event.type == 0) {
                        groupedMedia[key] = mutableListOf(item)
                        true
                    } else false
                } else when (event.type) {
                    0 -> if (!list.contains(item)) {
                        list.add(item)
                        true
                    } else false
                    1 -> {
                        list.remove(item)
                        true
                    }
                    else -> false
                }
            }
        } ?: false

        // onSelectedChangedEvent passes false and gets the single-row redraw; the bulk replays
        // from onModeChanged and onDataLoaded pass true and skip it.
        if (updated && !notifyAdapter && adapter is PhotosAdapter) {
            val position = (adapter as PhotosAdapter).getItemPosition(item)
            adapter.notifyItemChanged(position)
        }
    }

    override fun createAdapter(): MediaAdapter {
        return PhotosAdapter(
            viewInflater, groupCallback, holderListener,
            diffCallback, selectionCallback
        ) {
            // Load-more from the adapter goes to the activity-scoped viewModel3, not
            // viewModel.
            viewModel3.requestMoreMediasPermissions()
        }
    }

    override fun updateData() {
        viewModel.refreshTimeLine(groupMode)
    }

    override fun getDefaultColumnCount(): Int {
        // A stored count of 0, or no attached context, falls back to the base class default.
        var mode = context?.let {
            HomePageState.getInstance(it).getColumnCount()
        } ?: 0
        if (mode == 0) mode = super.getDefaultColumnCount()
        return mode
    }

    override fun isAllSelected(): Boolean {
        return selectedItems.let {
            // With 40 media and 2 extra, exactly 42 selected items count as all selected; the
            // emptiness check keeps an empty gallery with nothing selected from reporting true.
            it.size == mediaTotal + mediaExtra && it.isNotEmpty()
        }
    }

    override fun observeData() {
        getDataLiveData().observeForever(dataObserver)
        GroupModeLiveData.getInstance().observeForever(modeObserver)
    }

    override fun onSelectionReset() {
        super.onSelectionReset()
        groupedMedia.clear()
    }

    override fun onSelectionCleared() {
        super.onSelectionCleared()
        groupedMedia.clear()
    }

    override fun onAllSelected() {
        super.onAllSelected()
        groupedMedia.clear()
        // Headers are skipped because only MediaItem entries are grouped, and items without a
        // group key are left out of the map.
        adapter.items.forEach {
            if (it is MediaItem) {
                it.getGroupKey(groupMode)?.let { key ->
                    groupedMedia.getOrPut(key) {
                        mutableListOf()
                    }.add(it)
                }
            }
        }
    }

    fun onSelectCountChanged(count: Int) {

    }

    override fun onDataLoaded() {
        // Replays the current selection into the map after a load; the contains check in
        // updateGroup keeps repeated replays from duplicating items.
        selectedItems.forEach {
            updateGroup(SelectedChangedEvent(0, it), true)
        }
    }

    override fun onSelectedChangedEvent(event: SelectedChangedEvent) {
        super.onSelectedChangedEvent(event)
        updateGroup(event, false)
    }

    override fun onViewPrepared(view: View) {
        super.onViewPrepared(view)
        // LiveData hands its latest value to observers added later too, so modeObserver receives
        // this mode whether it was registered before or after, and that call triggers a timeline
        // refresh.
        GroupModeLiveData.getInstance().value = groupMode
    }

    open fun getDefaultGroupMode(): Int {
        return 2
    }

    override fun updateSelectedData(item: MediaItem?) {
        // Opens the detail list for the given item, passing whether selection mode is on, then
        // marks the fragment as in detail.
        viewModel.viewTimeLineDetailList(item, inSelect = isSelectMode())
        setInDetailFlag(true)
    }

    override fun notifySelectMode(selectMode: Boolean) {
        super.notifySelectMode(selectMode)
        // Leaving select mode empties the group map, so isGroupSelected reports no header as
        // selected.
        if (!selectMode) {
            groupedMedia.clear()
        }
    }

    override fun unobserveData() {
        getDataLiveData().removeObserver(dataObserver)
        GroupModeLiveData.getInstance().removeObserver(modeObserver)
    }

    fun isGroupEnabled(): Boolean {
        return true
    }

    companion object {
    }
}
