package com.fenvaro.photos.gallery.data.bean

import android.content.Context

/**
 * A folder of media (a MediaStore bucket): its name, path, newest item as cover and item count.
 */
class AlbumItem(
    val bucketId: Long,
    var title: String?,
    var path: String?
) {
    var cover: MediaItem? = null
    var count: Int = 0

    /** The name the lists show: the folder's name. */
    fun getDisplayName(context: Context): String = title ?: path?.substringAfterLast('/') ?: ""
}
