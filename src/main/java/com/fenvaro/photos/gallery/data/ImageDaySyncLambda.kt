/*
 * Syncs the image day grouping helper with the current image list.
 */
package com.fenvaro.photos.gallery.data

internal suspend fun DataSourceSync.imageDaySync() {
    imageDayHelper().sync(imageList())
}
