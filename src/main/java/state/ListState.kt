package state

import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * A list as a screen shows it: its rows (items, with headers, tiles and ad slots), the media they
 * were built from (originalItems), where to scroll to, and how many photos (count) and videos it
 * holds.
 */
class ListState<T>(
    val position: Int = 0,
    val targetTopOffset: Int = 0,
    var items: List<T> = emptyList(),
    val originalItems: List<T> = emptyList()
) {
    val mediaItems: List<MediaItem>
        get() = originalItems.filterIsInstance<MediaItem>()

    /** The photos among the media; set by whoever builds the list. */
    var count: Int = 0

    var videoCount: Int = 0

    val imageCount: Int
        get() = mediaItems.size - mediaItems.count { it is VideoItem }

    fun getMediaCount(): Int = count

    /** The media besides the photos: the videos. */
    fun getExtraCount(): Int = videoCount
}
