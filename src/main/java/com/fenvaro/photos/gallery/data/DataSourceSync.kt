/*
 * Keeps the gallery's photos and videos in memory, fills those lists from MediaStore or from the
 * gallery database behind GalleryDataSource, and keeps the database in line with MediaStore.
 * syncData holds syncMutex while syncDataCoroutine runs. That coroutine runs the MediaStore sync
 * for images and videos in parallel, removes vanished rows from the database, and then either
 * builds the date keys of every table (first run) or processes only the new rows. After that it
 * notifies the listener, which reloads memory from the database. The screens read filtered, sorted
 * views of the in-memory lists. User actions go through save and drop, which write the database
 * first and then swap new lists into memory under lock, and they finish with changed() so the
 * screens reload. preloadData is guarded by an AtomicBoolean so that two preloads do not overlap.
 */
package com.fenvaro.photos.gallery.data

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.location.Geocoder
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import app.data.GalleryDataSource
import app.model.DisplayGroup
import app.timeline.TimelineGrouper
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import f7.SearchResultItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import sort.SortManager
import util.AndroidVersion
import util.DebugLog
import util.GalleryScope
import util.TimeFormatter
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The gallery's media data: MediaStore's photos and videos, kept in the media database with the
 * gallery's own state and held in memory for the screens. The album list is the same for every
 * albumMode.
 */
class DataSourceSync(
    private val context: Context,
    private val contentResolver: ContentResolver,
    private val galleryDataSource: GalleryDataSource,
    private val mediaChangeListener: MediaChangeListener?
) : DataSourceContract {

    /**
     * These lists are swapped as a whole, never changed in place: updateMemory and the database
     * loads build a new list and assign it under lock, so a list a reader already holds does not
     * change underneath it.
     */
    private var imageItems = ArrayList<ImageItem>()
    private var videoItems = ArrayList<VideoItem>()

    /**
     * The four lambdas read MediaStore's image rows (null when no cursor comes back, and the
     * cursor is closed after reading), read the image table, insert rows and update one row.
     */
    private val imageQuery = MediaQuery<ImageItem>(
        { MediaRepository.queryImageCursor(context)?.use { MediaRepository.readImageItems(it) } },
        { galleryDataSource.getImages() },
        { galleryDataSource.addImages(it.toMutableList()) },
        { galleryDataSource.updateImage(it) }
    )
    /**
     * The same four steps as imageQuery, run against MediaStore's videos and the video table.
     */
    private val videoQuery = MediaQuery<VideoItem>(
        { MediaRepository.queryVideoCursor(context)?.use { MediaRepository.readVideoItems(it) } },
        { galleryDataSource.getAllVideos() },
        { galleryDataSource.appendVideos(it.toMutableList()) },
        { galleryDataSource.updateVideo(it) }
    )
    /**
     * Each sync's removed list gathers the items it finds gone from MediaStore; syncResult reads
     * these lists and clearSyncState empties them after every sync, so the same items are not
     * removed twice.
     */
    private val imageSyncDatabase = MediaStoreSync<ImageItem> { imageExistsSync(it) }
    private val videoSyncDatabase = MediaStoreSync<VideoItem> { videoExistsSync(it) }
    /**
     * The processors without a key selector are handed out as the day helpers and also process
     * only the newly inserted rows once the first sync is done.
     */
    private val imageProcessor = MediaKeyProcessor(imageQuery)
    private val videoProcessor = MediaKeyProcessor(videoQuery)
    /**
     * The month and year processors run over the same query and group by the item's mediaMonth or
     * mediaYear.
     */
    private val imageMonthKeys = MediaKeyProcessor(imageQuery) { it.mediaMonth }
    private val imageYearKeys = MediaKeyProcessor(imageQuery) { it.mediaYear }
    private val videoMonthKeys = MediaKeyProcessor(videoQuery) { it.mediaMonth }
    private val videoYearKeys = MediaKeyProcessor(videoQuery) { it.mediaYear }
    /**
     * One shared object loads both tables; the query passed in decides which table it reads.
     */
    private val imageDatabaseLoader = MediaTableLoader
    private val videoDatabaseLoader = MediaTableLoader
    /**
     * syncScope runs the work that nobody awaits: geocoding, the video key syncs of the first
     * sync, and onReloadAll.
     */
    private val syncScope = GalleryScope()
    /**
     * Serialises syncData and loadMediaStore, so two database syncs never interleave or share the
     * removed lists.
     */
    private val syncMutex = Mutex()
    /**
     * Set while a preload runs, so a second call returns at once instead of loading twice.
     */
    private val preloadStarted = AtomicBoolean(false)
    /**
     * Guards only the swaps of imageItems and videoItems, not the database reads that come before
     * them.
     */
    private val lock = Any()

    /**
     * preloading and syncing together make up isDataPreloading.
     */
    @Volatile
    private var preloading = false

    @Volatile
    private var syncing = false

    @Volatile
    private var initialSyncDone = false

    /**
     * Set from outside through markImageCacheLoaded; preloadData skips its work only when this
     * flag and videoCacheLoaded are both true.
     */
    @Volatile
    private var imageCacheLoaded = false

    @Volatile
    private var videoCacheLoaded = false

    /** The bucket ids of the albums pinned on top, the last pinned first. */
    @Volatile
    private var pinnedAlbums: List<Long> = emptyList()

    /**
     * The item lists passed in are ignored: after a sync that loads memory, both tables are read
     * back whole and the media without a place are then geocoded.
     */
    private val dataChangeListener = DataChangeListener { _, _ ->
        loadFromDatabase()
        locateMedia()
    }

    /**
     * Gives the media with coordinates and no place yet their place (address, area, locality,
     * street, country) from Android's Geocoder, in the background; the screens reload when some
     * were found.
     */
    private fun locateMedia() {
        // When the device has no Geocoder backend, no media get a place.
        if (!Geocoder.isPresent()) return
        syncScope.launch {
            val geocoder = Geocoder(context)
            var found = false
            // A mediaType of 1 passes both the image mask and the video mask, so images and videos
            // are both checked.
            for (item in all(1)) {
                // Any address, even an empty one, marks the item as done. Coordinates of exactly
                // 0,0 count as none.
                if (item.address != null || item.latitude == 0.0 && item.longitude == 0.0) continue
                val place = try {
                    // Asks for a single result; a null or empty answer skips the item, and since
                    // its address stays null it is tried again on the next call.
                    geocoder.getFromLocation(item.latitude, item.longitude, 1)?.firstOrNull()
                } catch (e: IOException) {
                    null
                } ?: continue
                // An empty address is stored when Geocoder gives no address line, so that item is
                // not asked about again.
                item.address = place.getAddressLine(0) ?: ""
                item.admin = place.adminArea
                item.locality = place.locality
                item.thoroughfare = place.thoroughfare
                item.countryName = place.countryName
                // Each located item is written to its table right away, so the places found so far
                // are kept even if the loop stops part way through.
                when (item) {
                    is ImageItem -> galleryDataSource.updateImage(item)
                    is VideoItem -> galleryDataSource.updateVideo(item)
                }
                found = true
            }
            // The screens are told once, after the whole pass, and only when at least one place
            // was found.
            if (found) changed()
        }
    }

    // Syncs the media items into the databases and notifies the listeners when done. Without
    // loadMemory the memory is left as it is and nobody is told.
    private suspend fun CoroutineScope.syncDataCoroutine(loadMemory: Boolean = true) {
        val images = galleryDataSource.getImagesByDate(TimeFormatter.daysAgo(15))
        galleryDataSource.addImages(images)

        val videos = galleryDataSource.getVideosByDate(TimeFormatter.daysAgo(15))
        galleryDataSource.removeVideos(videos)

        var insertImageItems: List<ImageItem> = ArrayList()
        var insertVideoItems: List<VideoItem> = ArrayList()
        // The two MediaStore syncs run in parallel; their results come out through the captured
        // vars, which are read only after both awaits.
        val imageTask = async { insertImageItems = imageSyncDatabase.process(imageQuery) }
        val videoTask = async { insertVideoItems = videoSyncDatabase.process(videoQuery) }

        imageTask.await()
        videoTask.await()

        // Removed rows leave the database first, and only then are the removed lists cleared, so
        // no removal is lost between the two steps.
        val result = syncResult()
        applySyncResult(result)
        clearSyncState()

        // Stays false when nothing was removed and the first branch finds no newly inserted items,
        // and then no completion callback fires.
        var updated = result.first.isNotEmpty() || result.second.isNotEmpty()
        // The first sync builds the date keys of whole tables; every later sync processes only the
        // rows it has just inserted.
        if (isInitialSyncDone()) {
            // Only the newly inserted items are processed here
            var imagesChanged: Deferred<List<ImageItem?>?>? = null
            var videosChanged: Deferred<List<VideoItem?>?>? = null
            if (insertImageItems.isNotEmpty()) {
                imagesChanged = async { imageProcessor.process(insertImageItems) }
                updated = true
            }
            if (insertVideoItems.isNotEmpty()) {
                videosChanged = async { videoProcessor.process(insertVideoItems) }
                updated = true
            }
            imagesChanged?.await()
            videosChanged?.await()
        } else {
            // The video key syncs are launched and not awaited, so the initial-sync flag and the
            // completion callback can come before the video keys are done.
            syncScope.launch {
                videoDaySync()
                videoMonthSync()
                videoYearSync()
            }
            // The image key syncs run inline, one after another: day, then month, then year.
            imageDaySync()
            imageMonthSync()
            imageYearSync()
            setInitialSyncDone(true)
            updated = true
        }
        DebugLog.debug("ProcessTimer", "syncData ---> database sync await success")

        // A preload sync (loadMemory false) never fires the callback, even when rows changed.
        if (updated && loadMemory) {
            syncCallback()?.onSyncComplete()
        }

        // syncing is cleared before the data-change listener reloads memory, so isDataPreloading
        // turns false while that reload is still running.
        setSyncing(false)
        if (loadMemory) {
            dataChangeListener.onDataChanged(insertImageItems, insertVideoItems)
        }
        DebugLog.debug("ProcessTimer", "syncData ---> database sync end")
    }

    /**
     * Reads MediaStore straight into memory, bypassing the database, and swaps the list without
     * taking lock. When the query returns no cursor, the current list is kept.
     */
    internal fun imageAsyncLoad() {
        val cursor = MediaRepository.queryImageCursor(context)
        cursor?.let {
            imageItems = MediaRepository.readImageItems(it)
            it.close()
        }
    }

    /**
     * The loaded list may hold nulls; loadImagesFromDatabase drops them before the swap.
     */
    private fun imageDatabaseLoad(): List<ImageItem?> {
        return imageDatabaseLoader.process(imageQuery)
    }

    /**
     * The video counterpart of imageAsyncLoad, with the same path around the database and the
     * lock.
     */
    internal fun videoAsyncLoad() {
        val cursor = MediaRepository.queryVideoCursor(context)
        cursor?.let {
            videoItems = MediaRepository.readVideoItems(it)
            it.close()
        }
    }

    private fun videoDatabaseLoad(): List<VideoItem?> {
        return videoDatabaseLoader.process(videoQuery)
    }

    private fun interface SyncCallback {
        fun onSyncComplete()
    }

    private fun interface DataChangeListener {
        fun onDataChanged(images: List<ImageItem>, videos: List<VideoItem>)
    }

    // The media that MediaStore no longer lists: photos, videos
    private fun syncResult(): Pair<List<ImageItem>, List<VideoItem>> =
        Pair(imageSyncDatabase.removed.filterIsInstance<ImageItem>(), videoSyncDatabase.removed.filterIsInstance<VideoItem>())

    /**
     * Empty sides are skipped, so the data source is called only when there is something to
     * remove.
     */
    private fun applySyncResult(result: Pair<List<ImageItem>, List<VideoItem>>) {
        if (result.first.isNotEmpty()) galleryDataSource.removeImages(result.first.toMutableList())
        if (result.second.isNotEmpty()) galleryDataSource.removeVideos(result.second.toMutableList())
    }

    private fun clearSyncState() {
        imageSyncDatabase.removed.clear()
        videoSyncDatabase.removed.clear()
    }

    // True once a sync has run over all media: later syncs only process the media they insert.
    private fun isInitialSyncDone(): Boolean = initialSyncDone

    private fun setInitialSyncDone(done: Boolean) {
        initialSyncDone = done
    }

    private fun setSyncing(syncing: Boolean) {
        this.syncing = syncing
    }

    /** The memory is brought up to date before the listeners hear of the change and reload. */
    private fun syncCallback(): SyncCallback? =
        mediaChangeListener?.let { listener ->
            SyncCallback {
                // Memory is reloaded from the database first, so a listener that reads the lists
                // in onMediaChanged already sees the synced rows.
                loadFromDatabase()
                listener.onMediaChanged()
            }
        }

    private fun loadFromDatabase() {
        loadImagesFromDatabase()
        loadVideosFromDatabase()
    }

    internal fun loadImagesFromDatabase() {
        // The table is read outside the lock, so readers are blocked only for the assignment
        // itself.
        val images = ArrayList(imageDatabaseLoad().filterNotNull())
        synchronized(lock) {
            imageItems = images
        }
    }

    internal fun loadVideosFromDatabase() {
        val videos = ArrayList(videoDatabaseLoad().filterNotNull())
        synchronized(lock) {
            videoItems = videos
        }
    }

    override suspend fun preloadData(listener: DataLoadListener?): Boolean {
        // Loaded already, or loading now; a preload that failed may run again.
        if (imageCacheLoaded && videoCacheLoaded || !preloadStarted.compareAndSet(false, true)) {
            return false
        }
        preloading = true
        try {
            // The timed preload runs on the IO dispatcher; the suspending caller waits for it to
            // finish.
            withContext(Dispatchers.IO) {
                preloadData(System.currentTimeMillis())
            }
        } finally {
            // The finally block clears both flags even when the preload throws. The exception then
            // propagates, and no listener is notified and no geocoding starts.
            preloading = false
            preloadStarted.set(false)
        }
        // Only a preload that completed reaches this point: the screens reload, the caller's
        // listener completes, and geocoding starts in the background.
        mediaChangeListener?.onMediaChanged()
        listener?.onComplete()
        locateMedia()
        return true
    }

    // The preload's steps (PreloadDataLambda.kt): MediaStore's media into memory, the database
    // brought in line with them, then the database's state (favorites, private album, recycle
    // bin, pinned albums) into memory.

    /** MediaStore's media, now in memory, go into the database, which keeps the user's state. */
    internal suspend fun loadMediaStore() {
        // Holds the same mutex as syncData, and passes loadMemory false, so memory is left as it
        // is and no listener fires.
        syncMutex.withLock {
            setSyncing(true)
            coroutineScope { syncDataCoroutine(loadMemory = false) }
        }
    }

    internal fun loadMediaDatabase() {
        // The pinned order is whatever order getGroups returns; provideAlbumData ranks albums by
        // their index in this list.
        pinnedAlbums = galleryDataSource.getGroups().map { it.bucketId }
    }

    internal fun markImageCacheLoaded(loaded: Boolean) {
        imageCacheLoaded = loaded
    }

    internal fun markVideoCacheLoaded(loaded: Boolean) {
        videoCacheLoaded = loaded
    }

    // The sync's steps (the *SyncLambda.kt files): the date keys of whole tables, and the rows
    // a table holds.

    internal fun imageList(): List<ImageItem> = imageQuery.queryTable()

    internal fun videoList(): List<VideoItem> = videoQuery.queryTable()

    /**
     * The same processor that syncDataCoroutine uses for newly inserted images.
     */
    internal fun imageDayHelper() = imageProcessor

    internal fun imageMonthHelper() = imageMonthKeys

    internal fun imageYearHelper() = imageYearKeys

    internal fun videoDayHelper() = videoProcessor

    internal fun videoMonthHelper() = videoMonthKeys

    internal fun videoYearHelper() = videoYearKeys

    internal fun imageStore() = imageQuery

    internal fun videoStore() = videoQuery

    /**
     * Calls queue on the mutex: a second syncData waits for the running one and then syncs again.
     */
    override suspend fun syncData() {
        syncMutex.withLock {
            setSyncing(true)
            coroutineScope { syncDataCoroutine() }
        }
    }

    override fun onReloadAll() {
        // Fire and forget: the caller returns before the sync starts, and the screens hear of it
        // through the sync's callbacks.
        syncScope.launch { syncData() }
    }

    override fun isDataPreloading(): Boolean = preloading || syncing

    // Memory

    private fun images(mediaType: Int): List<MediaItem> =
        if (mediaType and 3 != 0) imageItems else emptyList()

    /**
     * mediaType is a bit mask in which 1 means both kinds, 2 means images and 4 means videos. For
     * example, 2 and 3 is 2, so images pass, while 2 and 5 is 0, so videos are left out; 4 and 3
     * is 0, so images are left out, while 4 and 5 is 4, so videos pass.
     */
    private fun videos(mediaType: Int): List<MediaItem> =
        if (mediaType and 5 != 0) videoItems else emptyList()

    /**
     * Reads the current list references without lock and always puts the images before the videos.
     * Callers that need an order sort afterwards.
     */
    private fun all(mediaType: Int): List<MediaItem> = images(mediaType) + videos(mediaType)

    /** Neither in the private album nor in the recycle bin, newest first. */
    private fun visible(mediaType: Int): List<MediaItem> =
        all(mediaType).filter { !it.isPrivate && !it.recycled }.sortedWith(MediaItem.getTimeComparator())

    /**
     * Works on copies and swaps them in. Removal goes by equality, and an added item that is
     * already present is skipped. The presence check runs against the list as it stood before any
     * adds, so equal items repeated within add are all added. Passing the same item as both remove
     * and add, as save does, replaces the stored element with the given instance, at the end of
     * the list.
     */
    private fun updateMemory(remove: List<MediaItem>, add: List<MediaItem>) {
        synchronized(lock) {
            imageItems = ArrayList(imageItems).apply {
                removeAll(remove.filterIsInstance<ImageItem>().toSet())
                addAll(add.filterIsInstance<ImageItem>().filter { it !in this })
            }
            videoItems = ArrayList(videoItems).apply {
                removeAll(remove.filterIsInstance<VideoItem>().toSet())
                addAll(add.filterIsInstance<VideoItem>().filter { it !in this })
            }
        }
    }

    override fun cacheMediaItems(mediaItems: List<MediaItem>) = updateMemory(emptyList(), mediaItems)

    override fun removeMediaItems(mediaList: List<MediaItem>) = updateMemory(mediaList, emptyList())

    override fun replaceMediaItems(removeItems: List<MediaItem>, addItems: List<MediaItem>) =
        updateMemory(removeItems, addItems)

    /**
     * Each item is saved on its own; changed() is not called, so the screens are not told.
     */
    override fun updateMediaItems(mediaItems: List<MediaItem>) {
        mediaItems.forEach { save(it) }
    }

    // Database and memory together

    private fun save(item: MediaItem) {
        // The database is written before memory, so a reload from the database shows the same
        // state as the memory swap.
        when (item) {
            is ImageItem -> galleryDataSource.replaceImages(mutableListOf(item))
            is VideoItem -> galleryDataSource.replaceVideos(mutableListOf(item))
        }
        updateMemory(listOf(item), listOf(item))
    }

    /**
     * The row leaves the database and the item leaves memory; the files are left as they are.
     */
    private fun drop(item: MediaItem) {
        when (item) {
            is ImageItem -> galleryDataSource.removeImage(item)
            is VideoItem -> galleryDataSource.removeVideo(item)
        }
        updateMemory(listOf(item), emptyList())
    }

    /** The screens reload their lists (MemoryUpdatedEvent) after the user changed media. */
    private fun changed() {
        mediaChangeListener?.onMediaChanged()
    }

    /**
     * Progress is an integer percentage; for three items it reports 33, 66 and 100. An empty list
     * reports no progress, so nothing is divided by zero, but it still notifies and completes.
     * Progress is reported even for an item whose action returned early.
     */
    private inline fun <T> eachWithProgress(items: List<T>, listener: DataLoadListener?, action: (T) -> Unit) {
        items.forEachIndexed { index, item ->
            action(item)
            listener?.onProgress((index + 1) * 100 / items.size)
        }
        changed()
        listener?.onComplete()
    }

    // Lists

    override suspend fun provideTimeLineData(timeLineType: Int, mediaType: Int): List<GalleryItem> =
        TimelineGrouper(visible(mediaType)).groupItems(timeLineType)

    override suspend fun provideSortedTimeLineData(mediaType: Int): List<MediaItem> = visible(mediaType)

    /**
     * Years run newest first. Type 0 marks a year entry, and each entry is filled with its media
     * right away.
     */
    override suspend fun provideTimeYearData(): List<TimeLocationItem> =
        visible(1).mapNotNull { it.mediaYear }.distinct().sortedDescending()
            .map { getTimeLocationDetail(TimeLocationItem(0, it)) }

    /**
     * Empty localities are dropped. Type 1 marks a place entry, and places with the most media
     * come first.
     */
    override suspend fun provideLocalityData(): List<TimeLocationItem> =
        visible(1).mapNotNull { it.locality?.takeIf(String::isNotEmpty) }.distinct()
            .map { getTimeLocationDetail(TimeLocationItem(1, it)) }
            .sortedByDescending { it.mediaItems.size }

    override suspend fun getTimeLocationDetail(item: TimeLocationItem): TimeLocationItem {
        // A type-0 item matches on mediaYear and any other type matches on locality, each compared
        // with the title.
        item.mediaItems = visible(1).filter { (if (item.type == 0) it.mediaYear else it.locality) == item.title }
        return item
    }

    /**
     * Only the fields that are present are kept, so a media item without a place is searched by
     * title, label and folder name.
     */
    private fun keywords(item: MediaItem): List<String> =
        listOfNotNull(item.title, item.label, item.locality, item.countryName, item.bucketName)

    /**
     * The match is a case-insensitive substring test on any one of the keywords.
     */
    private fun matching(text: String): List<MediaItem> =
        visible(1).filter { item -> keywords(item).any { it.contains(text, true) } }

    /**
     * Each matching keyword becomes one result. distinct and sorted are case-sensitive, so the
     * keywords "Paris" and "paris" give two results, and because the detail matches ignoring case,
     * both of them hold the same media.
     */
    override suspend fun provideSearchData(searchText: String): List<SearchResultItem> =
        matching(searchText).flatMap { keywords(it) }.filter { it.contains(searchText, true) }
            .distinct().sorted().map { getSearchResultDetail(SearchResultItem(it)) }

    override suspend fun getSearchResultAllItem(searchText: String): SearchResultItem =
        SearchResultItem(searchText).apply { mediaItems = matching(searchText) }

    override suspend fun getSearchResultDetail(item: SearchResultItem): SearchResultItem {
        // Unlike the search itself, the detail needs a whole keyword equal to the result's
        // keyword, ignoring case.
        item.mediaItems = visible(1).filter { media -> keywords(media).any { it.equals(item.keyword, true) } }
        return item
    }

    private fun albums(items: List<MediaItem>): MutableList<AlbumItem> {
        // A LinkedHashMap keeps the order of first appearance. Because visible lists media newest
        // first, each album's cover is its newest item and the albums follow the date of their
        // newest item.
        val albums = LinkedHashMap<Long, AlbumItem>()
        for (item in items) {
            val album = albums.getOrPut(item.bucketId) {
                // The album's path is the folder of its first, newest item.
                AlbumItem(item.bucketId, item.bucketName, item.path?.let { File(it).parent })
                    .apply { cover = item }
            }
            album.count++
        }
        return ArrayList(albums.values)
    }

    /**
     * Pinned albums first, the last pinned on top; the others in the sortManager's order. The album
     * screens (the album grid 0, more albums 5) end with the recycle bin, the private album (no
     * cover, it is behind the PIN) and more albums; the album pickers list folders only.
     */
    override suspend fun provideAlbumData(albumMode: Int, mediaType: Int, sortManager: SortManager?): List<AlbumItem> {
        // The sortManager sorts the list in place, before pinning is applied.
        val albums = albums(visible(mediaType))
        sortManager?.sort(albums)
        val pinned = pinnedAlbums
        albums.forEach { it.isTop = it.bucketId in pinned }
        // sortedBy is stable, so the unpinned albums, all ranked Int.MAX_VALUE, keep the
        // sortManager's order. With pinned as [7, 3], album 7 comes first, then album 3, then all
        // the rest.
        val sorted = albums.sortedBy { pinned.indexOf(it.bucketId).let { index -> if (index < 0) Int.MAX_VALUE else index } }
        // Modes other than 0 and 5 get folders only, with no special albums at the end.
        if (albumMode != 0 && albumMode != 5) return sorted
        // The recycle bin's cover defaults to its first item, the most recently recycled one. The
        // count of the more-albums entry is the number of folder albums.
        return sorted + special(4, R.string.gallery_recycle_bin, provideRecycleBinData(mediaType)) +
            special(8, R.string.gallery_private_album, providePrivateData(mediaType), null) +
            special(5, R.string.gallery_more_albums, sorted, null)
    }

    /** The all-media album (type 3) holds every item. */
    override suspend fun provideAlbumDetailData(albumItem: AlbumItem): List<MediaItem> =
        visible(1).filter { albumItem.albumType() == 3 || it.bucketId == albumItem.bucketId }

    /** A special album (3 all media, 4 recycle bin, 5 more albums, 8 private album) of the items. */
    private fun special(type: Int, title: Int, items: List<*>, cover: MediaItem? = items.firstOrNull() as MediaItem?) =
        AlbumItem(0, context.getString(title), null).also {
            // Special albums have bucket id 0 and no path; they are told apart by type.
            it.type = type
            it.count = items.size
            it.cover = cover
        }

    /** The all-media album first, then the folders. */
    override suspend fun provideSelectAlbumData(mediaType: Int): List<AlbumItem> =
        visible(mediaType).let { listOf(special(3, R.string.gallery_all_media, it)) + albums(it) }

    /** A null album, or the all-media album, stands for all media. */
    override suspend fun provideSelectAlbumChildren(albumItem: AlbumItem?, mediaType: Int): List<MediaItem> =
        visible(mediaType).filter { albumItem == null || albumItem.albumType() == 3 || it.bucketId == albumItem.bucketId }

    /**
     * A fileSourceType of 0 serves the folder's media from memory. Any other value lists the
     * folder's files on disk and builds cache items from them.
     */
    override suspend fun provideAlbumChildListByPath(albumPath: String, mediaType: Int, fileSourceType: Int): List<MediaItem> {
        val dir = File(albumPath)
        if (fileSourceType == 0) {
            // Compares the item's parent folder with the given path as File objects, so the paths
            // have to be spelled the same way.
            return visible(mediaType).filter { item -> item.path?.let { File(it).parentFile } == dir }
        }
        // An unreadable or missing folder gives an empty list, and subfolders are skipped.
        val files = dir.listFiles()?.filter { it.isFile } ?: return emptyList()
        return files.mapNotNull { file ->
            val mime = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT)) ?: return@mapNotNull null
            val item: MediaItem = when {
                // The same mask as images() and videos(): an image passes only under 1 or 2, and a
                // video only under 1 or 4.
                mime.startsWith("image/") && mediaType and 3 != 0 -> CacheImageItem()
                mime.startsWith("video/") && mediaType and 5 != 0 -> CacheVideoItem()
                else -> return@mapNotNull null
            }
            item.apply {
                // The item's id comes from the hash of its path, so the same file gets the same id
                // on each listing.
                id = file.path.hashCode().toLong()
                // The folder's bucket id as MediaStore makes it: the hash of its lowercased path.
                bucketId = albumPath.lowercase(Locale.ROOT).hashCode().toLong()
                path = file.path
                displayName = file.name
                title = file.nameWithoutExtension
                mimeType = mime
                size = file.length()
                // dateModified and dateAdded are in seconds, while dateTaken stays in
                // milliseconds.
                dateModified = file.lastModified() / 1000
                dateAdded = dateModified
                dateTaken = file.lastModified()
                MediaRepository.fillDateKeys(this)
            }
        }.sortedWith(MediaItem.getTimeComparator())
    }

    /** From the tables: the memory lets go of the media moved there (removeMediaItems). */
    override suspend fun providePrivateData(mediaType: Int): List<MediaItem> =
        ((if (mediaType and 3 != 0) imageList() else emptyList()) + (if (mediaType and 5 != 0) videoList() else emptyList()))
            .filter { it.isPrivate }.sortedWith(MediaItem.getTimeComparator())

    /**
     * Private items are left out even when they are recycled. The list runs newest recycled first.
     */
    override suspend fun provideRecycleBinData(mediaType: Int): List<MediaItem> =
        all(mediaType).filter { it.recycled && !it.isPrivate }.sortedByDescending { it.recycledDate }

    override suspend fun provideFavoriteData(mediaType: Int): List<MediaItem> =
        visible(mediaType).filter { it.favorite }

    override suspend fun getMediaItemByUri(uri: Uri): MediaItem? {
        // The type the resolver reports decides the kind of item; when it reports none, a
        // "/video/" segment in the uri string decides instead.
        val video = contentResolver.getType(uri)?.startsWith("video/") ?: uri.toString().contains("/video/")
        // Only the first row is read. A null cursor, or a row the readers cannot turn into an
        // item, gives null.
        return contentResolver.query(uri, null, null, null, null)?.use {
            if (video) MediaRepository.readVideoItems(it).firstOrNull() else MediaRepository.readImageItems(it).firstOrNull()
        }
    }

    /**
     * A negative position, such as -1 from indexOfFirst when nothing matches, becomes 0.
     */
    private fun withPosition(items: List<MediaItem>, position: Int): Pair<Int, List<MediaItem>> =
        Pair(position.coerceAtLeast(0), items)

    /**
     * An item the gallery deleted or moved to the private album is no longer listed: its place
     * goes to the item after it.
     */
    override suspend fun provideActionViewList(uri: Uri, mimeType: String): Pair<Int, List<MediaItem>> {
        // Memory is searched first, hidden items included, and then MediaStore. An unknown uri
        // gives position 0 with an empty list.
        val item = all(1).firstOrNull { it.uri() == uri } ?: getMediaItemByUri(uri) ?: return Pair(0, emptyList())
        val siblings = visible(1).filter { it.bucketId == item.bucketId }
        // A visible item opens among its folder's items. A recycled or private item is not among
        // them, so the folder opens at the place where it would sort. Any other item opens on its
        // own.
        val items = if (item in siblings || item.recycled || item.isPrivate) siblings else listOf(item)
        // binarySearch needs the list sorted by this comparator, which visible guarantees. For a
        // missing item it returns minus the insertion point minus one.
        val index = items.binarySearch(item, MediaItem.getTimeComparator())
        // An insertion point past the end moves back to the last item: 5 in a list of 5 becomes 4.
        // For an empty list the search gives -1, that becomes 0 and then -1 after the cap, and
        // withPosition raises it back to 0.
        return withPosition(items, (if (index < 0) -index - 1 else index).coerceAtMost(items.size - 1))
    }

    override suspend fun provideCameraAlbumChildList(uri: Uri, albumPath: String): Pair<Int, List<MediaItem>> {
        // The camera folder is read from memory with both media kinds; a uri not found there opens
        // at position 0.
        val items = provideAlbumChildListByPath(albumPath, 1, 0)
        return withPosition(items, items.indexOfFirst { it.uri() == uri })
    }

    // What the user does to media

    override suspend fun markAlbumTop(albumItem: AlbumItem) {
        // The pin is stamped with the current time, and pinnedAlbums is re-read so the album lists
        // show it at once.
        galleryDataSource.addGroup(DisplayGroup(albumItem.bucketId, albumItem.path, System.currentTimeMillis()))
        loadMediaDatabase()
        changed()
    }

    override suspend fun addLabel(mediaItem: MediaItem, label: String) {
        mediaItem.label = label
        save(mediaItem)
    }

    override suspend fun addMediaClickTimes(mediaItem: MediaItem) {
        // The count is raised on the caller's instance and then saved to the database and to
        // memory.
        mediaItem.clickTimes++
        save(mediaItem)
    }

    override suspend fun add2Favorite(
        mUpdatedMediaItems: List<MediaItem>,
        isAddFavorite: Boolean,
        onProgressUpdateListener: DataLoadListener?
    ) = eachWithProgress(mUpdatedMediaItems, onProgressUpdateListener) {
        it.favorite = isAddFavorite
        save(it)
    }

    private fun openSource(item: MediaItem): InputStream? {
        // The gallery's own private or recycle-bin copy is preferred over the original path; when
        // no readable file exists, the content uri is opened instead.
        val file = (item.privatePath ?: item.recycleBinPath ?: item.path)?.let { File(it) }
        return if (file != null && file.canRead()) FileInputStream(file) else contentResolver.openInputStream(item.uri())
    }

    private fun copyToDir(item: MediaItem, dir: File): File? {
        dir.mkdirs()
        // The name is prefixed with the current time in milliseconds so repeated copies of the
        // same name do not overwrite each other.
        val target = File(dir, "${System.currentTimeMillis()}_${item.displayName ?: item.id}")
        val copied = openSource(item)?.use { input -> target.outputStream().use { input.copyTo(it) } }
        // Null when no source stream could be opened; the target file may have been created empty
        // by then.
        return if (copied != null) target else null
    }

    /** Puts a copy of the item into the folder dir of shared storage; returns its MediaStore uri. */
    private fun insertIntoDir(item: MediaItem, dir: File): Uri? {
        // Without a display name or a path there is no file name, and nothing is inserted.
        val name = item.displayName ?: item.path?.let { File(it).name } ?: return null
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, item.mimeType)
            if (AndroidVersion.isAtLeastQ()) {
                val root = Environment.getExternalStorageDirectory().absolutePath
                // From Android 10 on, MediaStore takes the folder relative to the storage root,
                // with a trailing slash: a dir of root/Pictures/Trips becomes Pictures/Trips/.
                put(MediaStore.MediaColumns.RELATIVE_PATH, dir.absolutePath.removePrefix(root).trim('/') + "/")
            } else {
                dir.mkdirs()
                // Before Android 10, the row names the absolute file path, so the folder has to
                // exist first.
                put(MediaStore.MediaColumns.DATA, File(dir, name).path)
            }
        }
        val uri = contentResolver.insert(item.collectionUri(), values) ?: return null
        val copied = openSource(item)?.use { input ->
            contentResolver.openOutputStream(uri)?.use { input.copyTo(it) }
        }
        if (copied == null) {
            // When the bytes could not be copied, the new row is deleted again so no empty entry
            // stays in MediaStore.
            contentResolver.delete(uri, null, null)
            return null
        }
        return uri
    }

    /** False when the system wants the user's consent first; the screens ask for it. */
    private fun deleteFromMediaStore(item: MediaItem): Boolean = try {
        // True only when MediaStore removed at least one row.
        contentResolver.delete(item.uri(), null, null) > 0
    } catch (e: SecurityException) {
        false
    }

    /**
     * The new MediaStore row is read back and saved, which puts it into the database and into
     * memory.
     */
    private suspend fun addFromMediaStore(uri: Uri): MediaItem? = getMediaItemByUri(uri)?.also { save(it) }

    override suspend fun move2PrivateAlbum(
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ): MutableList<MediaItem> {
        val moved = ArrayList<MediaItem>()
        val dir = AndroidVersion.getGalleryDirProvider(context).privateDir()
        eachWithProgress(mediaItems, onProgressUpdateListener) { item ->
            val file = copyToDir(item, dir) ?: return@eachWithProgress
            item.isPrivate = true
            item.privatePath = file.path
            save(item)
            // The item counts as moved even when this delete needs the user's consent;
            // confirmMoveMediaToPrivate deletes it again once consent is given.
            deleteFromMediaStore(item)
            moved.add(item)
        }
        return moved
    }

    /** With the user's consent the originals now leave MediaStore. */
    override suspend fun confirmMoveMediaToPrivate(mediaItems: List<MediaItem>) {
        mediaItems.forEach {
            it.isPrivate = true
            save(it)
            deleteFromMediaStore(it)
        }
        changed()
    }

    override suspend fun restoreFromPrivateAlbum(
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ): MutableList<MediaItem> {
        val restored = ArrayList<MediaItem>()
        // An item without a private copy or an original folder is skipped but still counts toward
        // the progress. An empty list reports no progress.
        for ((index, item) in mediaItems.withIndex()) {
            val privatePath = item.privatePath
            val dir = item.path?.let { File(it).parentFile }
            if (privatePath != null && dir != null) {
                val uri = insertIntoDir(item, dir)
                if (uri != null) {
                    // The private copy is deleted only after the copy back into MediaStore has
                    // succeeded; the old record then gives way to the new MediaStore row.
                    File(privatePath).delete()
                    drop(item)
                    addFromMediaStore(uri)
                    restored.add(item)
                }
            }
            onProgressUpdateListener?.onProgress((index + 1) * 100 / mediaItems.size)
        }
        changed()
        onProgressUpdateListener?.onComplete()
        return restored
    }

    override suspend fun moveMediaToTrash(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ) {
        val dir = AndroidVersion.getGalleryDirProvider(context).recycleBinDir()
        // The same path as the private album, except that the copy lands in the recycle bin folder
        // and the item records when it was recycled.
        eachWithProgress(mUpdatedMediaItems, onProgressUpdateListener) { item ->
            val file = copyToDir(item, dir) ?: return@eachWithProgress
            item.recycled = true
            item.recycledDate = System.currentTimeMillis()
            item.recycleBinPath = file.path
            save(item)
            deleteFromMediaStore(item)
        }
    }

    /**
     * Only flags the items as recycled and saves them; no file is copied and MediaStore is left
     * untouched.
     */
    override suspend fun markMediaTrashed(mediaList: List<MediaItem>) {
        mediaList.forEach {
            it.recycled = true
            it.recycledDate = System.currentTimeMillis()
            save(it)
        }
        changed()
    }

    override suspend fun recoverMediaFromTrash(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ) = eachWithProgress(mUpdatedMediaItems, onProgressUpdateListener) { item ->
        val binPath = item.recycleBinPath
        // Items with their own recycle-bin copy are put back into their original folder as a new
        // MediaStore row, and the old record is dropped.
        val dir = item.path?.let { File(it).parentFile }
        if (binPath != null && dir != null) {
            val uri = insertIntoDir(item, dir) ?: return@eachWithProgress
            File(binPath).delete()
            drop(item)
            getMediaItemByUri(uri)?.let { save(it) }
        } else {
            // Trashed by the system (Android 11 and later): MediaStore takes it back out.
            if (AndroidVersion.isAtLeastR()) {
                // Clearing IS_TRASHED puts the item back in MediaStore; before Android 11, only
                // the gallery's own flags are reset.
                contentResolver.update(item.uri(), ContentValues().apply { put(MediaStore.MediaColumns.IS_TRASHED, 0) }, null)
            }
            item.recycled = false
            item.recycledDate = 0
            save(item)
        }
    }

    /** Puts the media back among the featured media of their year. */
    override suspend fun restoreTrashedFeatureItems(mediaItems: List<MediaItem>) {
        // Each copy keeps the item's id and its year as the featured year, with the recycled flag
        // cleared.
        for (item in mediaItems) {
            when (item) {
                is ImageItem -> galleryDataSource.addFeaturedImage(FeaturedImageItem().apply {
                    copyFrom(item)
                    id = item.id
                    recycled = false
                    featuredYear = item.mediaYear
                })
                is VideoItem -> galleryDataSource.addFeaturedVideo(FeaturedVideoItem().apply {
                    copyFrom(item)
                    id = item.id
                    duration = item.duration
                    resolution = item.resolution
                    recycled = false
                    featuredYear = item.mediaYear
                })
            }
        }
    }

    override suspend fun deleteMediaForever(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ) = eachWithProgress(mUpdatedMediaItems, onProgressUpdateListener) { item ->
        val ownFile = item.privatePath ?: item.recycleBinPath
        when {
            ownFile != null -> File(ownFile).delete()
            // A file of a folder MediaStore does not list (the cutout album's other sources)
            item.uri().scheme == ContentResolver.SCHEME_FILE -> File(item.path ?: "").delete()
            else -> deleteFromMediaStore(item)
        }
        // The record leaves the database and memory whatever the delete step returned.
        drop(item)
    }

    private suspend fun moveToDir(
        dir: File,
        mediaItems: List<MediaItem>,
        listener: DataLoadListener?
    ): MutableList<MutableList<MediaItem>> {
        // The result is two lists: the originals that were moved, then the new MediaStore items
        // that replace them.
        val removed = ArrayList<MediaItem>()
        val added = ArrayList<MediaItem>()
        for ((index, item) in mediaItems.withIndex()) {
            // The original is deleted only after its copy is in place; an item whose copy failed
            // stays where it is and appears in neither list.
            val uri = insertIntoDir(item, dir)
            if (uri != null) {
                deleteFromMediaStore(item)
                drop(item)
                removed.add(item)
                // A copy whose new row cannot be read back still counts as moved, but has no entry
                // in added.
                addFromMediaStore(uri)?.let { added.add(it) }
            }
            listener?.onProgress((index + 1) * 100 / mediaItems.size)
        }
        changed()
        listener?.onComplete()
        return mutableListOf(removed, added)
    }

    /**
     * Copies only: the originals stay in MediaStore and in the gallery, and each readable copy is
     * saved as a new item.
     */
    private suspend fun copyToDir(dir: File, mediaItems: List<MediaItem>, listener: DataLoadListener?) {
        for ((index, item) in mediaItems.withIndex()) {
            insertIntoDir(item, dir)?.let { addFromMediaStore(it) }
            listener?.onProgress((index + 1) * 100 / mediaItems.size)
        }
        changed()
        listener?.onComplete()
    }

    override suspend fun move2ExistAlbum(
        target: AlbumItem,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ): MutableList<MutableList<MediaItem>> {
        // An album without a path moves nothing and returns two empty lists, without reporting
        // progress or completion.
        val path = target.path ?: return mutableListOf(ArrayList(), ArrayList())
        return moveToDir(File(path), mediaItems, onProgressUpdateListener)
    }

    override suspend fun copy2ExistAlbum(
        target: AlbumItem,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ) {
        // An album without a path copies nothing, and the listener is never called.
        copyToDir(File(target.path ?: return), mediaItems, onProgressUpdateListener)
    }

    override suspend fun move2NewAlbum(
        newAlbumName: String,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ): MutableList<MutableList<MediaItem>> =
        moveToDir(AndroidVersion.getGalleryDirProvider(context).albumDir(newAlbumName), mediaItems, onProgressUpdateListener)

    override suspend fun copy2NewAlbum(
        newAlbumName: String,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ) = copyToDir(AndroidVersion.getGalleryDirProvider(context).albumDir(newAlbumName), mediaItems, onProgressUpdateListener)

    /** Moves the album's media into a folder of the new name beside the album's folder. */
    override suspend fun renameAlbum(
        albumItem: AlbumItem,
        newAlbumName: String,
        onProgressUpdateListener: DataLoadListener?
    ) {
        // The album's path is its folder, so the new folder sits beside it: Pictures/Old becomes
        // Pictures/New. All of the album's visible media are moved there.
        val parent = albumItem.path?.let { File(it).parentFile } ?: return
        moveToDir(File(parent, newAlbumName), provideAlbumDetailData(albumItem), onProgressUpdateListener)
    }

    override suspend fun renameItem(mediaItem: MediaItem, newName: String, newPath: String): MediaItem? {
        val renamed = if (AndroidVersion.isAtLeastQ()) {
            val values = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, newName) }
            try {
                // From Android 10 on, MediaStore renames the file from the new display name. A
                // SecurityException, raised when the user's consent is needed, counts as a failed
                // rename.
                contentResolver.update(mediaItem.uri(), values, null, null) > 0
            } catch (e: SecurityException) {
                false
            }
        } else {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, newName)
                put(MediaStore.MediaColumns.DATA, newPath)
            }
            // Before Android 10, the file is renamed on disk first, and the row is updated only
            // after that rename succeeded; both steps must succeed.
            mediaItem.path?.let { File(it).renameTo(File(newPath)) } == true &&
                    contentResolver.update(mediaItem.uri(), values, null, null) > 0
        }
        if (!renamed) {
            return null
        }
        mediaItem.displayName = newName
        // The title is the new name without its last extension, so "trip.jpg" becomes "trip".
        mediaItem.title = newName.substringBeforeLast('.')
        mediaItem.path = newPath
        save(mediaItem)
        return mediaItem
    }

    /** Copies the item into the folder savePath, where MediaStore lists it. */
    override suspend fun saveCacheFileToGallery(mediaItem: MediaItem, savePath: String, callback: SaveCallback?) {
        // Reports success only when the copy reached MediaStore; the new row is then saved into
        // the database and memory.
        val uri = insertIntoDir(mediaItem, File(savePath))
        if (uri != null) {
            addFromMediaStore(uri)
            callback?.onSuccess()
        } else {
            callback?.onFailure()
        }
    }
}

// The bodies of the preload's parallel loads (PreloadDataLambda.kt).

internal fun imageAsyncLoadCoroutine(sync: DataSourceSync) = sync.imageAsyncLoad()

/**
 * These wrappers let code outside the class call the internal loads; the database loads swap
 * memory under the lock, while the MediaStore loads do not take it.
 */
internal fun videoAsyncLoadCoroutine(sync: DataSourceSync) = sync.videoAsyncLoad()

internal fun imageDatabaseLoadCoroutine(sync: DataSourceSync) = sync.loadImagesFromDatabase()

internal fun videoDatabaseLoadCoroutine(sync: DataSourceSync) = sync.loadVideosFromDatabase()
