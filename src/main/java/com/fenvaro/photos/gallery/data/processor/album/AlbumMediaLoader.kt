/*
 * Reads an album's cached image and/or video rows, keyed by a hash of the lower-cased folder path,
 * and keeps those whose file is still on disk. It deletes the stale rows and returns the rest
 * sorted by MediaItem's time comparator. File checks, queries and deletions all run on the calling
 * thread.
 */
package com.fenvaro.photos.gallery.data.processor.album

import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.data.GalleryDataSource
import java.io.File
import java.util.Collections
import java.util.Locale

/**
 * Loads the album's children media list.
 */
class AlbumMediaLoader(
    private val mDao: GalleryDataSource
) {

    /**
     * type picks the tables: 2 reads images, 4 reads videos, 1 reads both. Any other value, or a
     * path that is missing or not a directory, returns an empty list and deletes nothing.
     */
    fun loadAlbumMedia(albumPath: String, type: Int): List<MediaItem> {
        val list = ArrayList<MediaItem>()
        var cacheImages: List<CacheImageItem> =
            emptyList()
        var cacheVideos: List<CacheVideoItem> =
            emptyList()
        val file = File(albumPath)
        if (file.exists() && file.isDirectory) {
            // Lower-casing with Locale.ROOT makes paths that differ only in case, such as
            // /DCIM/Camera and /dcim/camera, share one key.
            val hashCode = albumPath.lowercase(Locale.ROOT).hashCode()
            // 2: images only, 4: videos only, 1: images and videos
            when (type) {
                2 -> cacheImages = mDao.getCachedImages(hashCode)
                4 -> cacheVideos = mDao.getCachedVideos(hashCode)
                1 -> {
                    cacheImages = mDao.getCachedImages(hashCode)
                    cacheVideos = mDao.getCachedVideos(hashCode)
                }
            }
        }
        val needDeleteImageItem = ArrayList<CacheImageItem>()
        for (item in cacheImages) {
            val itemPath = item.path
            // Rows with a null path are neither returned nor deleted, so they stay in the cache.
            if (null != itemPath) {
                if (File(itemPath).exists()) {
                    list.add(item)
                } else {
                    needDeleteImageItem.add(item)
                }
            }
        }
        val needDeleteVideoItem = ArrayList<CacheVideoItem>()
        for (item in cacheVideos) {
            val itemPath = item.path
            if (null != itemPath) {
                if (File(itemPath).exists()) {
                    list.add(item)
                } else {
                    needDeleteVideoItem.add(item)
                }
            }
        }
        // Cached entries whose file no longer exists are removed from the cache in one batch, and
        // only when there are any.
        if (!needDeleteImageItem.isEmpty()) {
            mDao.removeCachedImages(needDeleteImageItem)
        }
        if (!needDeleteVideoItem.isEmpty()) {
            mDao.removeCachedVideos(needDeleteVideoItem)
        }
        // The sort runs after both loops, so images and videos are interleaved by time rather than
        // grouped by type.
        Collections.sort(list, MediaItem.getTimeComparator())
        return list
    }
}
