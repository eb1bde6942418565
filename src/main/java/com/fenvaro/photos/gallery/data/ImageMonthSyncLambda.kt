/*
 * Syncs the image month grouping helper with the current image list.
 */
package com.fenvaro.photos.gallery.data

internal suspend fun DataSourceSync.imageMonthSync() {
    imageMonthHelper().sync(imageList())
}
