/*
 * Loads gallery data for the screens and runs batch edits on media and albums, each in its own
 * coroutine on viewModelScope that gets the shared repository through GalleryRepository.obtain.
 * Most list loaders copy the repository result into a mutable list, count images and videos with
 * fillMediaCount, optionally add a header, an extra item or placeholders, and then post a
 * ListState to a LiveData field. Batch actions hand their items to the repository together with a
 * DataLoadListener, which defaults to the base class's progressListener, and some report the
 * changed items back through a MediaListListener or MediaPickListener. Many launches return early
 * when the repository reports isClosed, and then nothing is posted and no callback runs. Because
 * results go out through postValue, an observer that has not yet received one value can miss it if
 * a newer value replaces it first.
 */
package com.fenvaro.photos.gallery.common.lib.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ui.util.PlaceholderInserter
import com.fenvaro.photos.gallery.data.DataLoadListener
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import app.model.AdItem
import f7.SearchResultItem
import app.model.SectionItem
import kotlinx.coroutines.launch
import sort.SortManager
import album.AlbumData
import app.gallery.callback.MediaListListener
import app.gallery.callback.MediaPickListener
import state.ListState
import java.util.Collections

/**
 * Open so that subclasses can reuse the protected counting helpers fillMediaCount and
 * fillAlbumData. Every public method returns at once and does its work later in a coroutine, so a
 * caller must wait for a LiveData update or callback instead of a return value.
 */
open class GalleryViewModel(application: Application) : BaseViewModel(application) {
    companion object {
        private const val TAG = "GalleryViewModel"
    }

    /**
     * Both timeline loaders post here, so observers see whichever of the two finished last.
     */
    val timeLineLiveData = MutableLiveData<ListState<GalleryItem>>()
    private val otherMediaLiveData = MutableLiveData<ListState<GalleryItem>>()
    private val privateMediaLiveData = MutableLiveData<ListState<GalleryItem>>()
    /**
     * Shared by the favorites, recycle bin, album detail and private loaders; a screen that
     * observes it gets the result of whichever of these ran most recently.
     */
    val mediaLiveData = MutableLiveData<ListState<GalleryItem>>()
    val albumDataLiveData = MutableLiveData<AlbumData>()
    val clickSearchItemLiveData = MutableLiveData<SearchResultItem>()
    val searchLiveData = MutableLiveData<List<SearchResultItem>>()
    val searchAllLiveData = MutableLiveData<SearchResultItem>()
    val clickTimeLocationLiveData = MutableLiveData<TimeLocationItem>()
    val timeYearLiveData = MutableLiveData<List<TimeLocationItem>>()
    val localityLiveData = MutableLiveData<List<TimeLocationItem>>()
    /**
     * Fed only by getTimeLocationMoreData, which posts the year list or the locality list into
     * this one field depending on its type argument.
     */
    val timeLocationMoreLiveData = MutableLiveData<List<TimeLocationItem>>()

    /** Loads the device's media into memory in the background, once per process. */
    fun preloadData() {
        viewModelScope.launch {
            GalleryRepository.obtain(getApplication()).preloadData(null)
        }
    }

    /**
     * Lets go of the progress of the last batch action, so a screen rebuilt from saved state does
     * not act on it again.
     */
    fun release() {
        resetProgress()
    }

    /**
     * Builds the timeline with an optional summary header in front of it. For 3 images and 1
     * video, count becomes 3 and videoCount 1, and with containHeader the posted list holds 5
     * items: the header first, then the 4 media items.
     */
    fun refreshTimeLine(
        timeLineType: Int = 2,
        containHeader: Boolean = false,
        showHeaderSearch: Boolean = true,
        containAd: Boolean = false
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            // A closed repository ends the job silently, so observers keep the last list they
            // received.
            if (repository.isClosed()) return@launch
            val list = repository.provideTimeLineData(timeLineType, 1)
            val timeLineList = mutableListOf<GalleryItem>()
            timeLineList.addAll(list)
            val listState = ListState<GalleryItem>(items = timeLineList)
            // Counts are taken before the header is inserted, so they describe only the items that
            // came from the repository.
            fillMediaCount(timeLineList, listState)
            if (containHeader && timeLineList.isNotEmpty()) {
                val sectionItem = SectionItem(listState.count, listState.videoCount, showHeaderSearch)
                // The header takes the date of the first loaded item, which is why this runs
                // before the header itself is put at index 0.
                timeLineList[0].apply {
                    sectionItem.date = date
                }
                timeLineList.add(0, sectionItem)
            }
            timeLineLiveData.postValue(listState)
        }
    }

    /**
     * Same as refreshTimeLine, with two more steps in a fixed order: an AdItem before the first
     * MediaItem, then the header at index 0, then placeholders across the whole list. Because
     * placeholders are added last, their positions count the header and the AdItem as well.
     */
    fun refreshTimeLineWithNativeAd(
        timeLineType: Int = 2,
        containHeader: Boolean = false,
        showHeaderSearch: Boolean = true,
        stepLength: Int = 0,
        spanCount: Int,
        containAd: Boolean = true,
        hasAddMoreItem: Boolean = false
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val list= repository.provideTimeLineData(timeLineType, 1)
            val timeLineList = mutableListOf<GalleryItem>()
            timeLineList.addAll(list)
            val listState = ListState<GalleryItem>(items = timeLineList)
            fillMediaCount(timeLineList, listState)
            //添加 addMoreItem 项
            if (hasAddMoreItem && timeLineList.isNotEmpty()) {
                // indexOfFirst gives -1 when no element is a MediaItem, and add rejects a negative
                // index, so a non-empty list is expected to contain one.
                val index = timeLineList.indexOfFirst { it is MediaItem }
                timeLineList.add(index, AdItem())
            }
            if (containHeader && timeLineList.isNotEmpty()) {
                val sectionItem =
                    SectionItem(listState.count, listState.videoCount, showHeaderSearch)
                timeLineList[0].apply {
                    sectionItem.date = date
                }
                timeLineList.add(0, sectionItem)
            }
            // Replaces the items of the already counted state, so count and videoCount still
            // reflect the list from before the placeholders were inserted.
            if (containAd && timeLineList.size > 0) {
                listState.items =
                    PlaceholderInserter.insertPlaceholders(timeLineList, stepLength, spanCount)
            }
            timeLineLiveData.postValue(listState)
        }
    }

    /**
     * Posts twice: first the plain favorites, so the grid can fill at once, then a second state
     * with placeholders, whose counts are worked out again over the new list. In both states,
     * originalItems keeps the repository list without placeholders, so code that needs the real
     * media can ignore the inserted entries.
     */
    fun getFavoriteData(mediaType: Int = 1,stepLength: Int = 0,
                        spanCount: Int,containAd: Boolean = true) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val list = repository.provideFavoriteData(mediaType)
            val favoriteList = mutableListOf<GalleryItem>()
            favoriteList.addAll(list)
            val mediaData = ListState<GalleryItem>(items = favoriteList, originalItems = list)
            fillMediaCount(favoriteList, mediaData)
            mediaLiveData.postValue(mediaData)
            // With no favorites, or with containAd false, only the first state is posted.
            if (containAd && favoriteList.size > 0) {
                val adList = PlaceholderInserter.insertPlaceholders(favoriteList, stepLength, spanCount)
                val adMediaData = ListState<GalleryItem>(items = adList, originalItems = list)
                fillMediaCount(adList, adMediaData)
                mediaLiveData.postValue(adMediaData)
            }
        }
    }

    /**
     * Loads recycle bin media with the same two-step posting as getFavoriteData.
     */
    fun getRecyclerBinList(mediaType: Int = 1,stepLength: Int = 0,
                           spanCount: Int,containAd: Boolean = true) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val list = repository.provideRecycleBinData(mediaType)
            val trashList = mutableListOf<GalleryItem>()
            trashList.addAll(list)
            val mediaData = ListState<GalleryItem>(items = trashList, originalItems = list)
            fillMediaCount(trashList, mediaData)
            mediaLiveData.postValue(mediaData)
            if (containAd && trashList.size > 0) {
                val adList = PlaceholderInserter.insertPlaceholders(trashList, stepLength, spanCount)
                val adMediaData = ListState<GalleryItem>(items = adList, originalItems = list)
                fillMediaCount(adList, adMediaData)
                mediaLiveData.postValue(adMediaData)
            }
        }
    }

    /**
     * Loads one album's media with the same two-step posting as getFavoriteData.
     */
    fun getAlbumChildrenList(
        albumItem: AlbumItem,
        stepLength: Int,
        spanCount: Int,
        containAd: Boolean,
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val list = repository.provideAlbumDetailData(albumItem)
            val detailList = mutableListOf<GalleryItem>()
            detailList.addAll(list)
            val mediaData = ListState<GalleryItem>(items = detailList, originalItems = list)
            fillMediaCount(detailList, mediaData)
            mediaLiveData.postValue(mediaData)
            if (containAd && detailList.size > 0) {
                val adList =
                    PlaceholderInserter.insertPlaceholders(detailList, stepLength, spanCount)
                val adMediaData = ListState<GalleryItem>(items = adList, originalItems = list)
                fillMediaCount(adList, adMediaData)
                mediaLiveData.postValue(adMediaData)
            }
        }
    }

    /**
     * Loads media from the private area with the same two-step posting as getFavoriteData.
     */
    fun getPrivateData(
        mediaType: Int,
        stepLength: Int,
        spanCount: Int,
        containAd: Boolean,
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val list = repository.providePrivateData(mediaType)
            val detailList = mutableListOf<GalleryItem>()
            detailList.addAll(list)
            val mediaData = ListState<GalleryItem>(items = detailList, originalItems = list)
            fillMediaCount(detailList, mediaData)
            mediaLiveData.postValue(mediaData)
            if (containAd && detailList.size > 0) {
                val adList =
                    PlaceholderInserter.insertPlaceholders(detailList, stepLength, spanCount)
                val adMediaData = ListState<GalleryItem>(items = adList, originalItems = list)
                fillMediaCount(adList, adMediaData)
                mediaLiveData.postValue(adMediaData)
            }
        }
    }

    /**
     * Gathers the media of several albums into one list, in the order the albums are given, and
     * hands it to the callback along with the caller's mode.
     */
    fun getAlbumDetail(
        albums: List<AlbumItem>,
        albumDetailCallback: MediaPickListener, mode: Int
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val detailList = mutableListOf<MediaItem>()
            // An exception stops the loop at the album that failed, but the callback still runs
            // with the items gathered from the albums before it, so the caller always gets an
            // answer unless the repository was closed.
            try {
                albums.forEach {
                    val list = repository.provideAlbumDetailData(it)
                    detailList.addAll(list)
                }
            } catch (e: Exception) {
                Log.e(TAG, "getAlbumDetail: $e")
            }
            albumDetailCallback.onMediaItemsPicked(detailList, mode)
        }
    }

    /**
     * The listener defaults to the shared progressListener, so progress reaches the base class's
     * tracking unless the caller passes its own listener.
     */
    fun renameAlbum(
        albumItem: AlbumItem, newAlbumName: String, listener: DataLoadListener? = progressListener
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            repository.renameAlbum(albumItem, newAlbumName, listener)
        }
    }

    /**
     * Renames by moving the given media into an album with the new name through move2NewAlbum,
     * instead of renaming the album itself.
     */
    fun renameAlbumAfterAndroidR(
        newAlbumName: String, mediaItems: MutableList<MediaItem>,
        listener: DataLoadListener? = progressListener,
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            repository.move2NewAlbum(newAlbumName, mediaItems, listener)
        }
    }

    /**
     * Posts the single search result for the text to searchAllLiveData.
     */
    fun getSearchResultAllItem(searchText: String) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            val searchItem = repository.getSearchResultAllItem(searchText)
            searchAllLiveData.postValue(searchItem)
        }
    }

    /**
     * Gets the details for a tapped search result and posts them to clickSearchItemLiveData.
     */
    fun getClickSearchResultItem(item: SearchResultItem) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            val newSearch = repository.getSearchResultDetail(item)
            clickSearchItemLiveData.postValue(newSearch)
        }
    }

    /**
     * Sends the items to the repository's trash; the listener receives progress.
     */
    fun moveMediaToTrash(
        mUpdatedMediaItems: MutableList<MediaItem>, listener: DataLoadListener? = progressListener
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            repository.moveMediaToTrash(mUpdatedMediaItems, listener)
        }
    }

    /**
     * Brings trashed items back through recoverMediaFromTrash, with progress sent to the listener.
     */
    fun restoreFromRecyclerBin(mUpdatedMediaItems: MutableList<MediaItem>, listener: DataLoadListener? = progressListener) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            repository.recoverMediaFromTrash(mUpdatedMediaItems, listener)
        }
    }

    /**
     * Deletes the items for good through deleteMediaForever; there is no trash step in this path.
     */
    fun dropMedia(mUpdatedMediaItems: MutableList<MediaItem>, listener: DataLoadListener? = progressListener,) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            repository.deleteMediaForever(mUpdatedMediaItems,listener)
        }
    }

    /**
     * Records one more view of the item in the repository, with no result posted.
     */
    fun addMediaClickTimes(mediaItem: MediaItem){
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            repository.addMediaClickTimes(mediaItem)
        }
    }

    /**
     * isAddFavorite chooses between adding the items to favorites and taking them out.
     */
    fun add2Favorite(
        mUpdatedMediaItems: List<MediaItem>,
        isAddFavorite: Boolean,
        listener: DataLoadListener? = progressListener,
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            repository.add2Favorite(mUpdatedMediaItems, isAddFavorite, listener)
        }
    }

    /**
     * The callback gets the list that move2PrivateAlbum returns, which may differ from the list
     * passed in. It runs in the coroutine after the move has finished.
     */
    fun move2Private(
        mediaItems: List<MediaItem>, itemChangeCallback: MediaListListener,
        listener: DataLoadListener? = progressListener,
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val movedItems = repository.move2PrivateAlbum(mediaItems, listener)
            itemChangeCallback.onMediaAdded(movedItems)
        }
    }

    /**
     * The memory cache is cleared only after the repository's confirm step returns.
     * removeFromMemoryCache starts a coroutine of its own, so this launch can end before the
     * removal has run.
     */
    fun confirmMoveMediaToPrivate(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            repository.confirmMoveMediaToPrivate(mediaItems)
            removeFromMemoryCache(mediaItems)
        }
    }

    /**
     * The progressListener parameter hides the field of the same name, so its default has to name
     * this.progressListener explicitly.
     */
    fun restoreFromPrivateAlbum(
        mediaItems: MutableList<MediaItem>, callback: MediaListListener,
        progressListener: DataLoadListener? = this.progressListener,
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val removedItems = repository.restoreFromPrivateAlbum(mediaItems, progressListener)
            callback.onMediaRemoved(removedItems)
        }
    }

    fun addLabel(item: MediaItem,label:String) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            repository.addLabel(item,label)
        }
    }

    /**
     * move2ExistAlbum returns a list whose first two entries go to onMediaListReplaced in that
     * order, so it must hold at least two elements. Progress always goes to the shared
     * progressListener.
     */
    fun move2Album(
        target: AlbumItem, mediaItems: MutableList<MediaItem>, itemChangeListener: MediaListListener,
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val lists = repository.move2ExistAlbum(target, mediaItems, progressListener)
            itemChangeListener.onMediaListReplaced(lists[0], lists[1])
        }
    }

    /**
     * Copies into the target album with progress sent to progressListener; no list or callback is
     * updated afterwards.
     */
    fun copy2Album(target: AlbumItem, mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            repository.copy2ExistAlbum(target, mediaItems, progressListener)
        }
    }

    /**
     * Passes the album to the repository's markAlbumTop; nothing is posted here, so the change
     * shows up in album data loaded later.
     */
    fun markAlbumTop(albumItem: AlbumItem) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            repository.markAlbumTop(albumItem)
        }
    }

    /**
     * Passes the items to markMediaTrashed without checking isClosed first.
     */
    fun markMediaTrashed(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            repository.markMediaTrashed(mediaItems)
        }
    }

    /**
     * Hands the work to updateMediaItemsJob from the base class, passing this view model along
     * with the items.
     */
    fun updateMediaItems(mediaItems: MutableList<MediaItem>) {
        viewModelScope.launch {
            updateMediaItemsJob(mediaItems, this@GalleryViewModel)
        }
    }

    /**
     * Opens the sorted timeline in a viewer. inSelect chooses between the selection pair of
     * GalleryLiveData fields and the regular pair. For example, with inSelect true and the clicked
     * item at index 5, selectedCount gets 5 and selectedItems then gets the list.
     */
    fun viewTimeLineDetailList(
        clickItem: MediaItem?,
        mediaType: Int = 1,
        inSelect: Boolean
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val detailList = repository.provideSortedTimeLineData(mediaType)
            // publish the position of the clicked item within the loaded list
            clickItem?.let {
                // Collections.binarySearch only works if detailList is sorted by
                // MediaItem.getTimeComparator(). A negative result means the clicked item was not found,
                // and then no position is posted. The position is posted before the list, so
                // observers receive the index ahead of the list it points into.
                val position = Collections.binarySearch(detailList, it, MediaItem.getTimeComparator())
                if (position >= 0) {
                    if (inSelect) {
                        GalleryLiveData.selectedCount.postValue(position)
                    } else {
                        GalleryLiveData.count.postValue(position)
                    }
                }
            }
            // The list is posted whether or not the clicked item was found, and it is posted even
            // when clickItem is null.
            if (inSelect) {
                GalleryLiveData.selectedItems.postValue(detailList)
            } else {
                GalleryLiveData.mediaItems.postValue(detailList)
            }
        }
    }

    /**
     * Gets the media for a tapped year or place entry and posts it to clickTimeLocationLiveData.
     */
    fun getClickTimeLocationItem(timeLocationItem: TimeLocationItem) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            val timeLocationMediaItem = repository.getTimeLocationDetail(timeLocationItem)
            clickTimeLocationLiveData.postValue(timeLocationMediaItem)
        }
    }

    /**
     * Year groups go to timeYearLiveData, separate from the shared list used by
     * getTimeLocationMoreData.
     */
    fun getTimeYearData() {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            val timeYearList = repository.provideTimeYearData()
            timeYearLiveData.postValue(timeYearList)
        }
    }

    /**
     * Place groups go to localityLiveData.
     */
    fun getLocalityData() {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            val timeLocationList = repository.provideLocalityData()
            localityLiveData.postValue(timeLocationList)
        }
    }

    /**
     * Builds a fresh AlbumData around the sorted album list and fills in its counters before
     * posting, so the values from an earlier refresh do not carry over.
     */
    fun refreshOtherAlbum(mode: Int, sortManager: SortManager?) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val albumList = repository.provideAlbumData(mode, 1, sortManager)
            val albumData = AlbumData(albumList)
            fillAlbumData(albumList, albumData)
            albumDataLiveData.postValue(albumData)
        }
    }

    /**
     * Adds the items to the repository's in-memory media cache.
     */
    fun addToMemory(mediaList: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            repository.cacheMediaItems(mediaList)
        }
    }

    /**
     * Removes the items from the in-memory cache. confirmMoveMediaToPrivate also calls this after
     * confirming a move.
     */
    fun removeFromMemoryCache(mediaList: MutableList<MediaItem>) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            repository.removeMediaItems(mediaList)
        }
    }

    /**
     * Makes one repository call that drops removeItems from the cache and adds addItems.
     */
    fun removeAndAddItems(
        removeItems: List<MediaItem>, addItems: List<MediaItem>,
    ) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            repository.replaceMediaItems(removeItems, addItems)
        }
    }

    fun getTimeLocationMoreData(type:Int){
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            // type 0 loads the year list, any other type the locality list
            if (type == 0) {
                val timeYearList = repository.provideTimeYearData()
                timeLocationMoreLiveData.postValue(timeYearList)
            } else {
                val timeLocationList = repository.provideLocalityData()
                timeLocationMoreLiveData.postValue(timeLocationList)
            }
        }
    }

    /**
     * Posts the repository's search results for the text. Nothing is posted when the repository is
     * closed.
     */
    fun search(searchText: String) {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            if (repository.isClosed()) return@launch
            val searchList = repository.provideSearchData(searchText)
            searchLiveData.postValue(searchList)
        }
    }

    /**
     * Sets count to the number of ImageItem entries and videoCount to the number of VideoItem
     * entries; any other entry, such as a header or placeholder, is skipped. Both fields are
     * overwritten, not added to. For example, [image, video, image, header] gives count 2 and
     * videoCount 1, so count holds images only, not the total.
     */
    protected fun fillMediaCount(
        list: List<GalleryItem>,
        mediaData: ListState<*>
    ) {
        var imageCount = 0
        var videoCount = 0
        list.forEach {
            if (it is ImageItem) {
                imageCount += 1
            } else if (it is VideoItem) {
                videoCount += 1
            }
        }
        mediaData.count = imageCount
        mediaData.videoCount = videoCount
    }

    /**
     * Adds one to albumData.count for each pinned album, so the result depends on starting from a
     * fresh AlbumData. topPosition ends up as the index of the last album whose category is 16 or
     * 7, because later matches overwrite earlier ones. For example, matches at index 1 and index 4
     * leave 4, and with no match it keeps whatever value AlbumData started with.
     */
    protected fun fillAlbumData(list: List<AlbumItem>, albumData: AlbumData) {
        list.forEachIndexed { index, albumItem ->
            if (albumItem.isTop) {
                albumData.count += 1
            }
            if (albumItem.category == 16 || albumItem.category == 7) {
                albumData.topPosition = index
            }
        }
    }
}
