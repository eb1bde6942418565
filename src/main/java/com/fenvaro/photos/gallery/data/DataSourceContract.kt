package com.fenvaro.photos.gallery.data

import android.net.Uri
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import f7.SearchResultItem
import sort.SortManager

/**
 * The gallery's media data: loading and syncing it with MediaStore, the lists the screens show,
 * and what the user does to media. A mediaType is a bit set: 1 all media, 2 photos, 4 videos.
 */
interface DataSourceContract {
    /** Loads the media into memory; false when it was loaded already. */
    suspend fun preloadData(listener: DataLoadListener?): Boolean

    suspend fun syncData()

    fun updateMediaItems(mediaItems: List<MediaItem>)

    fun replaceMediaItems(removeItems: List<MediaItem>, addItems: List<MediaItem>)

    /** Reloads everything after MediaStore changed. */
    fun onReloadAll() {}

    /** The timeline: a header per day (0), month (1) or year (other) followed by its media. */
    suspend fun provideTimeLineData(timeLineType: Int, mediaType: Int): List<GalleryItem>

    suspend fun provideTimeYearData(): List<TimeLocationItem>

    suspend fun provideLocalityData(): List<TimeLocationItem>

    suspend fun provideSortedTimeLineData(mediaType: Int): List<MediaItem>

    suspend fun provideSearchData(searchText: String): List<SearchResultItem>

    suspend fun getSearchResultAllItem(searchText: String): SearchResultItem

    suspend fun getSearchResultDetail(item: SearchResultItem): SearchResultItem

    suspend fun getTimeLocationDetail(item: TimeLocationItem): TimeLocationItem

    suspend fun provideAlbumData(albumMode: Int, mediaType: Int, sortManager: SortManager?): List<AlbumItem>

    suspend fun provideAlbumDetailData(albumItem: AlbumItem): List<MediaItem>

    /** fileSourceType 0: the folder's media as MediaStore lists them; otherwise its files. */
    suspend fun provideAlbumChildListByPath(albumPath: String, mediaType: Int, fileSourceType: Int): List<MediaItem>

    suspend fun markAlbumTop(albumItem: AlbumItem)

    suspend fun addLabel(mediaItem: MediaItem, label: String)

    suspend fun addMediaClickTimes(mediaItem: MediaItem)

    suspend fun providePrivateData(mediaType: Int): List<MediaItem>

    suspend fun provideRecycleBinData(mediaType: Int): List<MediaItem>

    suspend fun provideSelectAlbumData(mediaType: Int): List<AlbumItem>

    suspend fun provideSelectAlbumChildren(albumItem: AlbumItem?, mediaType: Int): List<MediaItem>

    fun isDataPreloading(): Boolean

    fun cacheMediaItems(mediaItems: List<MediaItem>)

    suspend fun provideFavoriteData(mediaType: Int): List<MediaItem>

    /** The media of the uri's folder and the uri's position among them. */
    suspend fun provideActionViewList(uri: Uri, mimeType: String): Pair<Int, List<MediaItem>>

    /** The media of the folder albumPath and the uri's position among them. */
    suspend fun provideCameraAlbumChildList(uri: Uri, albumPath: String): Pair<Int, List<MediaItem>>

    suspend fun add2Favorite(mUpdatedMediaItems: List<MediaItem>, isAddFavorite: Boolean, onProgressUpdateListener: DataLoadListener?)

    /** Returns the media moved. */
    suspend fun move2PrivateAlbum(mediaItems: List<MediaItem>, onProgressUpdateListener: DataLoadListener?): MutableList<MediaItem>

    /** Returns the media taken out of the private album. */
    suspend fun restoreFromPrivateAlbum(mediaItems: MutableList<MediaItem>, onProgressUpdateListener: DataLoadListener?): MutableList<MediaItem>

    /** Returns the media moved away and the media as they are in the target: [removed, added]. */
    suspend fun move2ExistAlbum(target: AlbumItem, mediaItems: MutableList<MediaItem>, onProgressUpdateListener: DataLoadListener?): MutableList<MutableList<MediaItem>>

    suspend fun copy2ExistAlbum(target: AlbumItem, mediaItems: MutableList<MediaItem>, onProgressUpdateListener: DataLoadListener?)

    /** Returns [removed, added] as move2ExistAlbum does. */
    suspend fun move2NewAlbum(newAlbumName: String, mediaItems: MutableList<MediaItem>, onProgressUpdateListener: DataLoadListener?): MutableList<MutableList<MediaItem>>

    suspend fun copy2NewAlbum(newAlbumName: String, mediaItems: MutableList<MediaItem>, onProgressUpdateListener: DataLoadListener?)

    suspend fun deleteMediaForever(mUpdatedMediaItems: List<MediaItem>, onProgressUpdateListener: DataLoadListener?)

    suspend fun moveMediaToTrash(mUpdatedMediaItems: List<MediaItem>, onProgressUpdateListener: DataLoadListener?)

    suspend fun recoverMediaFromTrash(mUpdatedMediaItems: List<MediaItem>, onProgressUpdateListener: DataLoadListener?)

    suspend fun saveCacheFileToGallery(mediaItem: MediaItem, savePath: String, callback: SaveCallback?)

    suspend fun getMediaItemByUri(uri: Uri): MediaItem?

    fun removeMediaItems(mediaList: List<MediaItem>)

    suspend fun restoreTrashedFeatureItems(mediaItems: List<MediaItem>)

    /** Marks media private once the user allowed their originals to be deleted. */
    suspend fun confirmMoveMediaToPrivate(mediaItems: List<MediaItem>)

    /** Marks media as in the recycle bin once the system trashed them. */
    suspend fun markMediaTrashed(mediaList: List<MediaItem>)

    suspend fun renameAlbum(albumItem: AlbumItem, newAlbumName: String, onProgressUpdateListener: DataLoadListener?)

    /** Returns the renamed item, or null when it could not be renamed. */
    suspend fun renameItem(mediaItem: MediaItem, newName: String, newPath: String): MediaItem?
}
