/*
 * Adds every item from the video store to removeItems and returns whether removeItems changed.
 */
package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.data.bean.MediaItem

internal suspend fun DataSourceSync.videoExistsSync(removeItems: MutableList<MediaItem>): Boolean =
    removeItems.addAll(videoStore().queryAll(mutableListOf()))
