/*
 * Adds every item from the image store to removeItems and returns whether removeItems changed.
 */
package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.data.bean.MediaItem

internal suspend fun DataSourceSync.imageExistsSync(removeItems: MutableList<MediaItem>):
        Boolean = removeItems.addAll(imageStore().queryAll(mutableListOf()))
