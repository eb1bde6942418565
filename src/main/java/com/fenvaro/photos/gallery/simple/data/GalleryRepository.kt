/*
 * Implements DataSourceContract as a process-wide singleton that opens the Room media database,
 * with its chain of schema migrations, and forwards almost every call to the DataSourceSync
 * delegate taken from GalleryDataManager. Suspend queries and edits are moved onto Dispatchers.IO
 * before they reach the delegate, while the plain functions run on the caller's thread. get and
 * obtain build the instance on the IO dispatcher, and its init block opens the writable database
 * there. Change news flows two ways: MediaStore content observers registered at construction, and
 * the delegate's listener, which turns each change into a MemoryUpdatedEvent on EventBus. A flag
 * raised by the version 1→2 migration is handed to HomePageState once the database is open.
 */
package com.fenvaro.photos.gallery.simple.data

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.fenvaro.photos.gallery.data.DataLoadListener
import com.fenvaro.photos.gallery.data.DataSourceContract
import com.fenvaro.photos.gallery.data.MediaChangeListener
import com.fenvaro.photos.gallery.data.MediaStoreObserver
import com.fenvaro.photos.gallery.data.SaveCallback
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase
import f7.SearchResultItem
import app.prefs.HomePageState
import event.MemoryUpdatedEvent
import sort.SortManager
import util.AndroidVersion
import util.DebugLog
import u7.GalleryInitializer
import util.GalleryScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FilenameUtils
import org.greenrobot.eventbus.EventBus

/**
 * The constructor is private, so instances come only from get or obtain in the companion, which
 * share one lock and one instance field.
 */
class GalleryRepository private constructor(private val applicationContext: Context) : DataSourceContract {
    private val contentResolver: ContentResolver = applicationContext.contentResolver

    /**
     * Room applies the registered steps in order, so a version 3 file runs 3→4, 4→5 and 5→6 in
     * turn. build() does not open the file; the first access to it does, which is when these
     * migrations run.
     */
    val database = Room.databaseBuilder(
        applicationContext,
        AppMediaDatabase::class.java,
        "cgallery-db"
    ).addMigrations(MIGRATION_1_2)
        .addMigrations(MIGRATION_2_3)
        .addMigrations(MIGRATION_3_4)
        .addMigrations(MIGRATION_4_5)
        .addMigrations(MIGRATION_5_6)
        .build()

    /**
     * The Room DAO is handed to the delegate as its GalleryDataSource, so the property order
     * matters: database must be built before this line reads it.
     */
    private val cacheDao = database.mediaDao
    /**
     * The delegate calls this when its media changes; see MediaChangeCallback for what that
     * produces.
     */
    private val listener: MediaChangeListener = MediaChangeCallback()
    /**
     * GalleryDataManager is itself a singleton. If it was created earlier with other arguments,
     * this gets that earlier repository and its DAO and listener, not the ones just built here.
     */
    private val delegate: DataSourceContract =
        GalleryDataManager.getOrCreate(applicationContext, contentResolver, cacheDao, listener).getRepository()

    init {
        GalleryInitializer.setup(applicationContext)
        // Opened here, on the IO thread obtain() runs on, so isClosed() tells a closed database
        // from one not opened yet.
        database.openHelper.writableDatabase
        // The check has to come after the open above, because the open is what may run
        // MIGRATION_1_2 and raise the flag. The flag is cleared first, so HomePageState is set
        // once per raised flag.
        if (homePageFlagPending) {
            homePageFlagPending = false
            HomePageState.getInstance(applicationContext).setFlag(true)
        }
        // MediaStore's changes (photos taken, files deleted by other apps) reload the media.
        val observer = MediaStoreObserver(this, Handler(Looper.getMainLooper()))
        // true also reports changes to descendant URIs, such as one item's URI under the images
        // collection. The same observer serves both images and video.
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
        contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer)
    }

    /** True once the media database was closed; the view models then leave their data as it is. */
    fun isClosed(): Boolean = !database.isOpen

    /**
     * Unlike the other suspend calls here, this one is not moved to Dispatchers.IO; it runs in the
     * caller's coroutine context.
     */
    override suspend fun preloadData(listener: DataLoadListener?): Boolean = delegate.preloadData(listener)

    override suspend fun syncData() = withContext(Dispatchers.IO) { delegate.syncData() }

    /**
     * This, replaceMediaItems, cacheMediaItems and removeMediaItems are plain forwards that run on
     * whatever thread calls them.
     */
    override fun updateMediaItems(mediaItems: List<MediaItem>) {
        delegate.updateMediaItems(mediaItems)
    }

    override fun replaceMediaItems(removeItems: List<MediaItem>, addItems: List<MediaItem>) {
        delegate.replaceMediaItems(removeItems, addItems)
    }

    /**
     * Returns at once. The interface's default onReloadAll runs first on the caller's thread. The
     * delegate's reload then runs in a new GalleryScope that nothing here keeps, so it cannot be
     * cancelled or awaited from here.
     */
    override fun onReloadAll() {
        super.onReloadAll()
        val downScope = GalleryScope()
        downScope.launch {
            delegate.onReloadAll()
        }
    }

    /**
     * The suspend queries from here on run the delegate on Dispatchers.IO, so they may be called
     * from the main thread. The delegate's result, or its exception, passes back through
     * withContext unchanged.
     */
    override suspend fun provideTimeLineData(timeLineType: Int, mediaType: Int): List<GalleryItem> =
        withContext(Dispatchers.IO) { delegate.provideTimeLineData(timeLineType, mediaType) }

    override suspend fun provideTimeYearData(): List<TimeLocationItem> =
        withContext(Dispatchers.IO) { delegate.provideTimeYearData() }

    override suspend fun provideLocalityData(): List<TimeLocationItem> =
        withContext(Dispatchers.IO) { delegate.provideLocalityData() }

    override suspend fun provideSortedTimeLineData(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.provideSortedTimeLineData(mediaType) }

    override suspend fun provideSearchData(searchText: String): List<SearchResultItem> =
        withContext(Dispatchers.IO) { delegate.provideSearchData(searchText) }

    override suspend fun getSearchResultAllItem(searchText: String): SearchResultItem =
        withContext(Dispatchers.IO) { delegate.getSearchResultAllItem(searchText) }

    override suspend fun getSearchResultDetail(item: SearchResultItem): SearchResultItem =
        withContext(Dispatchers.IO) { delegate.getSearchResultDetail(item) }

    override suspend fun getTimeLocationDetail(item: TimeLocationItem): TimeLocationItem =
        withContext(Dispatchers.IO) { delegate.getTimeLocationDetail(item) }

    override suspend fun provideAlbumData(
        albumMode: Int,
        mediaType: Int,
        sortManager: SortManager?
    ): List<AlbumItem> = withContext(Dispatchers.IO) { delegate.provideAlbumData(albumMode, mediaType, sortManager) }

    override suspend fun provideAlbumDetailData(albumItem: AlbumItem): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.provideAlbumDetailData(albumItem) }

    override suspend fun provideAlbumChildListByPath(
        albumPath: String,
        mediaType: Int,
        fileSourceType: Int
    )= withContext(Dispatchers.IO) { delegate.provideAlbumChildListByPath(albumPath, mediaType, fileSourceType) }

    override suspend fun markAlbumTop(albumItem: AlbumItem) = withContext(Dispatchers.IO) {
        delegate.markAlbumTop(albumItem)
    }

    override suspend fun addLabel(mediaItem: MediaItem, label: String) = withContext(Dispatchers.IO) {
        delegate.addLabel(mediaItem, label)
    }

    /**
     * The file name is taken from the path: the part after the last slash or backslash, so
     * "a/b/c.jpg" gives "c.jpg". If it equals AndroidVersion.currentVersion(), the call returns
     * without reaching the delegate. The comparison itself runs on the caller's thread.
     */
    override suspend fun addMediaClickTimes(mediaItem: MediaItem) {
        val mediaItemHash = FilenameUtils.getName(mediaItem.path)
        if (mediaItemHash == AndroidVersion.currentVersion()) {
            return
        }
        withContext(Dispatchers.IO) {
            delegate.addMediaClickTimes(mediaItem)
        }
    }

    override suspend fun providePrivateData(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.providePrivateData(mediaType) }

    override suspend fun provideRecycleBinData(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.provideRecycleBinData(mediaType) }

    override suspend fun provideSelectAlbumData(mediaType: Int): List<AlbumItem> =
        withContext(Dispatchers.IO) { delegate.provideSelectAlbumData(mediaType) }

    override suspend fun provideSelectAlbumChildren(
        albumItem: AlbumItem?,
        mediaType: Int
    ): List<MediaItem> = withContext(Dispatchers.IO) { delegate.provideSelectAlbumChildren(albumItem, mediaType) }

    /**
     * Synchronous. It reads the delegate's state on the caller's thread and logs every answer
     * under the "DataSourceSync" tag before returning it.
     */
    override fun isDataPreloading(): Boolean {
        val preloading = delegate.isDataPreloading()
        DebugLog.log("DataSourceSync", "dataPreloading: $preloading")
        return preloading
    }

    override fun cacheMediaItems(mediaItems: List<MediaItem>) = delegate.cacheMediaItems(mediaItems)

    override suspend fun provideFavoriteData(mediaType: Int): List<MediaItem> =
        withContext(Dispatchers.IO) { delegate.provideFavoriteData(mediaType) }

    override suspend fun provideActionViewList(
        uri: Uri,
        mimeType: String
    ): Pair<Int, List<MediaItem>> = withContext(Dispatchers.IO) { delegate.provideActionViewList(uri, mimeType) }

    override suspend fun provideCameraAlbumChildList(
        uri: Uri,
        albumPath: String
    ): Pair<Int, List<MediaItem>> = withContext(Dispatchers.IO) { delegate.provideCameraAlbumChildList(uri, albumPath) }


    /**
     * The edit operations from here on also run the delegate on Dispatchers.IO. Any
     * DataLoadListener passed in goes to the delegate unchanged, so which thread calls it is up to
     * the delegate.
     */
    override suspend fun add2Favorite(
        mUpdatedMediaItems: List<MediaItem>,
        isAddFavorite: Boolean,
        onProgressUpdateListener: DataLoadListener?
    ) = withContext(Dispatchers.IO) { delegate.add2Favorite(mUpdatedMediaItems, isAddFavorite, onProgressUpdateListener) }

    override suspend fun move2PrivateAlbum(
        mediaItems: List<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ): MutableList<MediaItem> = withContext(Dispatchers.IO) { delegate.move2PrivateAlbum(mediaItems, onProgressUpdateListener) }

    override suspend fun restoreFromPrivateAlbum(
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ): MutableList<MediaItem> = withContext(Dispatchers.IO) { delegate.restoreFromPrivateAlbum(mediaItems, onProgressUpdateListener) }

    override suspend fun move2ExistAlbum(
        target: AlbumItem,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ): MutableList<MutableList<MediaItem>> = withContext(Dispatchers.IO) { delegate.move2ExistAlbum(target, mediaItems, onProgressUpdateListener) }

    override suspend fun copy2ExistAlbum(
        target: AlbumItem,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ) = withContext(Dispatchers.IO) { delegate.copy2ExistAlbum(target, mediaItems, onProgressUpdateListener) }

    override suspend fun move2NewAlbum(
        newAlbumName: String,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ): MutableList<MutableList<MediaItem>> = withContext(Dispatchers.IO) { delegate.move2NewAlbum(newAlbumName, mediaItems, onProgressUpdateListener) }

    override suspend fun copy2NewAlbum(
        newAlbumName: String,
        mediaItems: MutableList<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ) = withContext(Dispatchers.IO) { delegate.copy2NewAlbum(newAlbumName, mediaItems, onProgressUpdateListener) }

    override suspend fun deleteMediaForever(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ) = withContext(Dispatchers.IO) { delegate.deleteMediaForever(mUpdatedMediaItems, onProgressUpdateListener) }

    override suspend fun moveMediaToTrash(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ) = withContext(Dispatchers.IO) { delegate.moveMediaToTrash(mUpdatedMediaItems, onProgressUpdateListener) }

    override suspend fun recoverMediaFromTrash(
        mUpdatedMediaItems: List<MediaItem>,
        onProgressUpdateListener: DataLoadListener?
    ) = withContext(Dispatchers.IO) { delegate.recoverMediaFromTrash(mUpdatedMediaItems, onProgressUpdateListener) }

    override suspend fun saveCacheFileToGallery(
        mediaItem: MediaItem,
        savePath: String,
        callback: SaveCallback?
    ) = withContext(Dispatchers.IO) { delegate.saveCacheFileToGallery(mediaItem, savePath, callback) }

    override suspend fun getMediaItemByUri(uri: Uri): MediaItem? =
        withContext(Dispatchers.IO) { delegate.getMediaItemByUri(uri) }

    override fun removeMediaItems(mediaList: List<MediaItem>) = delegate.removeMediaItems(mediaList)

    override suspend fun restoreTrashedFeatureItems(mediaItems: List<MediaItem>) =
        withContext(Dispatchers.IO) { delegate.restoreTrashedFeatureItems(mediaItems) }

    override suspend fun confirmMoveMediaToPrivate(mediaItems: List<MediaItem>) =
        withContext(Dispatchers.IO) { delegate.confirmMoveMediaToPrivate(mediaItems) }

    override suspend fun markMediaTrashed(mediaList: List<MediaItem>) =
        withContext(Dispatchers.IO) { delegate.markMediaTrashed(mediaList) }

    override suspend fun renameAlbum(
        albumItem: AlbumItem,
        newAlbumName: String,
        onProgressUpdateListener: DataLoadListener?
    ) = withContext(Dispatchers.IO) { delegate.renameAlbum(albumItem, newAlbumName, onProgressUpdateListener) }

    override suspend fun renameItem(mediaItem: MediaItem, newName: String, newPath: String):MediaItem? =
        withContext(Dispatchers.IO) { delegate.renameItem(mediaItem, newName, newPath) }

    /**
     * Holds no state. Each change the delegate reports posts a new MemoryUpdatedEvent on the
     * default EventBus, which reaches only the subscribers registered at that moment.
     */
    internal class MediaChangeCallback : MediaChangeListener {
        override fun onMediaChanged() {
            EventBus.getDefault().post(MemoryUpdatedEvent())
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: GalleryRepository? = null

        /**
         * Raised only inside MIGRATION_1_2 and consumed by the init block. It stays false on a
         * fresh install, where Room creates the schema without migrating, and on upgrades that
         * start at version 2 or later.
         */
        @Volatile
        private var homePageFlagPending = false

        /**
         * The argument is stored as given, unlike obtain, which takes context.applicationContext;
         * so the context passed here is the one the singleton holds.
         */
        suspend fun get(applicationContext: Context): GalleryRepository =
            withContext(Dispatchers.IO) {
                // Double-checked creation of the shared instance
                if (instance == null) {
                    // Locks the same companion object as obtain, so the two entry points cannot
                    // each build an instance.
                    synchronized(this@Companion) {
                        if (instance == null) {
                            instance = GalleryRepository(applicationContext)
                        }
                    }
                }
                instance!!
            }

        /**
         * Each added column is nullable TEXT, except clickTimes. SQLite only accepts a NOT NULL
         * added column if it has a non-null default, so existing rows get 0.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                //ImageItem
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN address TEXT");// 地址
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN admin TEXT");// 行政区域
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN locality TEXT");// 城市
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN thoroughfare TEXT");// 街道
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN countryName TEXT");// 国家
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0");// 打开次数
                //VideoItem
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN address TEXT");// 地址
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN admin TEXT");// 行政区域
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN locality TEXT");// 城市
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN thoroughfare TEXT");// 街道
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN countryName TEXT");// 国家
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN clickTimes INTEGER NOT NULL DEFAULT 0");// 打开次数
                //FeaturedImageItem
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'featuredYear' TEXT)");
                //FeaturedVideoItem
                database.execSQL("CREATE TABLE IF NOT EXISTS 'FeaturedVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'featuredYear' TEXT)");

                // Room runs migrations when the database is first opened, which can happen while
                // the constructor is still running. At that point instance is still null, because
                // it is assigned only after construction returns, so the flag is recorded here and
                // set by the init block once the database is open.
                homePageFlagPending = true
            }

        }

        /**
         * Depends on 1→2 having created both Featured tables. Existing rows in all four tables
         * read NULL for label.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN label TEXT");// 标签
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN label TEXT");// 标签
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN label TEXT");// 标签
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN label TEXT");// 标签
            }
        }

        /**
         * The Cache tables are created after label exists elsewhere, so it is in their first
         * shape. They have no featuredYear column, unlike the Featured tables.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS 'CacheImageItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'orientation' INTEGER NOT NULL,'label' TEXT)");
                database.execSQL("CREATE TABLE IF NOT EXISTS 'CacheVideoItem' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'datetaken' INTEGER NOT NULL,'date_added' INTEGER NOT NULL,'date_modified' INTEGER NOT NULL,'title' TEXT,'_display_name' TEXT,'mime_type' TEXT,'width' INTEGER NOT NULL,'height' INTEGER NOT NULL,'_size' INTEGER NOT NULL,'_data' TEXT,'bucket_id' INTEGER NOT NULL,'bucket_display_name' TEXT,'latitude' REAL NOT NULL,'longitude' REAL NOT NULL,'favorite' INTEGER NOT NULL,'private' INTEGER NOT NULL,'privatePath' TEXT,'recycled' INTEGER NOT NULL,'recycledDate' INTEGER NOT NULL,'recycleBinPath' TEXT,'address' TEXT,'admin' TEXT,'locality' TEXT,'thoroughfare' TEXT,'countryName' TEXT,'clickTimes' INTEGER NOT NULL,'duration' INTEGER NOT NULL,'resolution' TEXT,'label' TEXT)");
            }
        }

        /**
         * Adds the same four nullable date-part columns to all six tables; existing rows read NULL
         * in each of them until written.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // ImageItem
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaYear TEXT");// 媒体项年
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaMonth TEXT");// 媒体项月
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaDay TEXT");// 媒体项日
                database.execSQL("ALTER TABLE ImageItem ADD COLUMN mediaTimelineMonth TEXT");// 媒体项时间线标题日期
                // VideoItem
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaYear TEXT");// 媒体项年
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaMonth TEXT");// 媒体项月
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaDay TEXT");// 媒体项日
                database.execSQL("ALTER TABLE VideoItem ADD COLUMN mediaTimelineMonth TEXT");// 媒体项时间线标题日期
                // FeaturedImageItem
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaYear TEXT");// 媒体项年
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaMonth TEXT");// 媒体项月
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaDay TEXT");// 媒体项日
                database.execSQL("ALTER TABLE FeaturedImageItem ADD COLUMN mediaTimelineMonth TEXT");// 媒体项时间线标题日期
                // FeaturedVideoItem
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaYear TEXT");// 媒体项年
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaMonth TEXT");// 媒体项月
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaDay TEXT");// 媒体项日
                database.execSQL("ALTER TABLE FeaturedVideoItem ADD COLUMN mediaTimelineMonth TEXT");// 媒体项时间线标题日期
                // CacheImageItem
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaYear TEXT");// 媒体项年
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaMonth TEXT");// 媒体项月
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaDay TEXT");// 媒体项日
                database.execSQL("ALTER TABLE CacheImageItem ADD COLUMN mediaTimelineMonth TEXT");// 媒体项时间线标题日期
                // CacheVideoItem
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaYear TEXT");// 媒体项年
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaMonth TEXT");// 媒体项月
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaDay TEXT");// 媒体项日
                database.execSQL("ALTER TABLE CacheVideoItem ADD COLUMN mediaTimelineMonth TEXT");// 媒体项时间线标题日期
            }
        }

        /**
         * bucket_id is the primary key, so TopAlbum holds at most one row per bucket. A second
         * plain insert for the same bucket_id fails on the key.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 顶部相册
                database.execSQL("CREATE TABLE IF NOT EXISTS 'TopAlbum' ('bucket_id' INTEGER PRIMARY KEY NOT NULL DEFAULT 0,'_data' TEXT,'add_time' INTEGER NOT NULL DEFAULT 0)");
            }
        }

        /**
         * Same instance and lock as get, written with elvis chaining. Any Context may be passed,
         * because only its applicationContext is kept, and the construction runs on
         * Dispatchers.IO.
         */
        suspend fun obtain(context: Context): GalleryRepository =
            withContext(Dispatchers.IO) {
                instance ?: synchronized(this@Companion) {
                    instance ?: GalleryRepository(context.applicationContext).also { instance = it }
                }
            }
    }
}
