/*
 * Warms the memory caches in two phases. Concurrent image and video loads finish before the media
 * store loads. Database loads then run alongside loadMediaDatabase, and only afterwards are both
 * caches marked loaded.
 */
package com.fenvaro.photos.gallery.data

import util.DebugLog
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun DataSourceSync.preloadData(startTime: Long) {
    coroutineScope {
        val imageLoad = async { imageAsyncLoadCoroutine(this@preloadData) }
        val videoLoad = async { videoAsyncLoadCoroutine(this@preloadData) }
        imageLoad.await()
        videoLoad.await()
        loadMediaStore()
        DebugLog.log(
            "ProcessTimer",
            "preloadData ---> Load media store success  ${System.currentTimeMillis() - startTime}"
        )
        val imageDbLoad = async { imageDatabaseLoadCoroutine(this@preloadData) }
        val videoDbLoad = async { videoDatabaseLoadCoroutine(this@preloadData) }
        loadMediaDatabase()
        imageDbLoad.await()
        videoDbLoad.await()
    }

    // Reached only if all children succeed; a failing child cancels the others and skips these
    // flags.
    markImageCacheLoaded(true)
    markVideoCacheLoaded(true)
    DebugLog.log(
        "ProcessTimer",
        "preloadData ---> memory cache await success"
    )
}
