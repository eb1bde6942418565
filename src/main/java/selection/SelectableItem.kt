package selection

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * One slot of the picker's strip: its place, the shortest video it takes (0 for any), its title
 * and the media item put into it, null while empty.
 */
class SelectableItem(val position: Int, val duration: Long, val title: String) {
    var mediaItem: MediaItem? = null
}
