package state

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * A list as a screen shows it: its rows (items, with headers, tiles and ad slots), the media they
 * were built from (originalItems) and where to scroll to; the counts are of the media.
 */
class ListState<T>(
    val position: Int = 0,
    val targetTopOffset: Int = 0,
    var items: List<T> = emptyList(),
    val originalItems: List<T> = emptyList()
) {
    val mediaItems: List<MediaItem>
        get() = originalItems.filterIsInstance<MediaItem>()

    val count: Int
        get() = mediaItems.size

    val videoCount: Int
        get() = mediaItems.count { it is VideoItem }

    val imageCount: Int
        get() = count - videoCount
}
