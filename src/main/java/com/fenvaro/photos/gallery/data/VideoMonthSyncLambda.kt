/*
 * Syncs the video month grouping helper with the current video list.
 */
package com.fenvaro.photos.gallery.data

internal suspend fun DataSourceSync.videoMonthSync() {
    videoMonthHelper().sync(videoList())
}
