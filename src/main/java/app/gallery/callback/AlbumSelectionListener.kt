package app.gallery.callback

import com.fenvaro.photos.gallery.data.bean.AlbumItem
import listener.ItemClickListener

/**
 * Listener interface for handling album selection events.
 * Combines item click handling from [ItemClickListener]
 * with selection-specific callbacks.
 */
interface AlbumSelectionListener : ItemClickListener {
    /**
     * Called when the selection state changes.
     */
    fun onSelectionChanged() {}

    /**
     * Indicates whether the list is currently in selection mode.
     *
     * @return `true` if selection mode is active, `false` otherwise.
     */
    val isSelectionMode: Boolean
        get() = false

    /**
     * Determines whether a given album item can be selected.
     *
     * @param albumItem The album item to evaluate.
     * @return `true` if the album can be selected, `false` otherwise.
     */
    fun isAlbumSelectable(albumItem: AlbumItem): Boolean {
        // Defaults to false, and isSelectionMode also defaults to false, so an implementer must
        // override both before any album can be selected.
        return false
    }
}
