package util

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Which media the timeline leaves out: those in the private album or the recycle bin, and those
 * without a file.
 */
object MediaItemFilter {
    fun isFiltered(mediaItem: MediaItem): Boolean =
        mediaItem.isPrivate || mediaItem.recycled || mediaItem.path == null
}
