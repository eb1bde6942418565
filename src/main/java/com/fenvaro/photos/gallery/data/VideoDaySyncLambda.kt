/*
 * Syncs the video day grouping helper with the current video list.
 */
package com.fenvaro.photos.gallery.data

internal suspend fun DataSourceSync.videoDaySync() {
    videoDayHelper().sync(videoList())
}
