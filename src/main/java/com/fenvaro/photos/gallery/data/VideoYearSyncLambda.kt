/*
 * Syncs the video year grouping helper with the current video list.
 */
package com.fenvaro.photos.gallery.data

internal suspend fun DataSourceSync.videoYearSync() {
    videoYearHelper().sync(videoList())
}
