package event

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * A media item was selected (type 0) or unselected (any other type), in a list or on the detail
 * screen.
 */
class SelectedChangedEvent(val type: Int, val item: MediaItem)
