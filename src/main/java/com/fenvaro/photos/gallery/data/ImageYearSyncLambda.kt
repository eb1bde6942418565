/*
 * Syncs the image year grouping helper with the current image list.
 */
package com.fenvaro.photos.gallery.data

internal suspend fun DataSourceSync.imageYearSync() {
    imageYearHelper().sync(imageList())
}
