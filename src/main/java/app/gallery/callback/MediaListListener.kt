package app.gallery.callback

import com.fenvaro.photos.gallery.data.bean.MediaItem
import listener.ItemChangeListener

/**
 * Listener interface for handling media list changes and item updates.
 * Extends [ItemChangeListener] to provide additional callbacks
 * for when the entire media list is replaced, or when media items are added or removed.
 */
interface MediaListListener : ItemChangeListener {
    /**
     * Called when the entire media list is replaced with a new one.
     *
     * @param oldList The previous list of media items.
     * @param newList The updated list of media items.
     */
    fun onMediaListReplaced(oldList: MutableList<MediaItem>, newList: MutableList<MediaItem>) {
    }

    /**
     * Called when a list of media items is removed.
     *
     * @param mediaList The list of removed [MediaItem] instances.
     */
    fun onMediaRemoved(mediaList: MutableList<MediaItem>) {}

    /**
     * Called when a new list of media items is added to the collection.
     *
     * @param mediaList The list of newly added [MediaItem] instances.
     */
    fun onMediaAdded(mediaList: MutableList<MediaItem>) {}
}
