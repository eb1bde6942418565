package listener

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * One media item changed (renamed, moved, made a favourite).
 */
interface ItemChangeListener {
    fun onItemChanged(mediaItem: MediaItem) {}
}
