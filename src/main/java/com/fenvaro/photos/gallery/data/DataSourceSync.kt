package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import util.DebugLog
import util.TimeFormatter

class DataSourceSync {

    private var imageItems = ArrayList<ImageItem>()
    private var videoItems = ArrayList<VideoItem>()

    // Syncs the media items into the databases and notifies the listeners when done.
    private suspend fun CoroutineScope.syncDataCoroutine() {
        val images = galleryDataSource.getImagesByDate(TimeFormatter.daysAgo(15))
        galleryDataSource.addImages(images)

        val videos = galleryDataSource.getVideosByDate(TimeFormatter.daysAgo(15))
        galleryDataSource.removeVideos(videos)

        var insertImageItems: List<ImageItem> = ArrayList()
        var insertVideoItems: List<VideoItem> = ArrayList()
        // Both queries run concurrently in this scope. The result lists are read only after both
        // awaits below, so the assignments have finished by then.
        val imageTask = async { insertImageItems = imageSyncDatabase.process(imageQuery) }
        val videoTask = async { insertVideoItems = videoSyncDatabase.process(videoQuery) }

        imageTask.await()
        videoTask.await()

        val result = syncResult()
        applySyncResult(result)
        clearSyncState()

        // Stays false when the first branch finds no newly inserted items, and then no completion
        // callback fires.
        var updated = false
        if (isSyncCancelled()) {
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
            // This refresh is launched in a separate scope and not awaited, so it may still be
            // running after the completion callback.
            syncScope.launch { videoProcessor.refresh() }
            imageProcessor.process(imageQuery)
            setInitialSyncDone(true)
            updated = true
        }
        DebugLog.debug("ProcessTimer", "syncData ---> database sync await success")

        if (updated) {
            syncCallback()?.onSyncComplete()
        }

        // The syncing flag is cleared before listeners run. They are called even when nothing was
        // updated, possibly with empty lists.
        setSyncing(false)
        dataChangeListener.onDataChanged(insertImageItems, insertVideoItems)
        DebugLog.debug("ProcessTimer", "syncData ---> database sync end")
    }

    private fun imageAsyncLoad() {
        val cursor = MediaRepository.queryImageCursor(context)
        cursor?.let {
            imageItems = MediaRepository.readImageItems(it)
            it.close()
        }
    }

    private fun imageDatabaseLoad(): List<ImageItem?> {
        return imageDatabaseLoader.process(imageQuery)
    }

    private fun videoAsyncLoad() {
        val cursor = MediaRepository.queryVideoCursor(context)
        // With a null cursor, the previously loaded items are kept.
        cursor?.let {
            videoItems = MediaRepository.readVideoItems(it)
            it.close()
        }
    }

    private fun videoDatabaseLoad(): List<VideoItem?> {
        return videoDatabaseLoader.process(videoQuery)
    }

}
