package listener

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * What a media grid's cells ask their list: whether it selects, what a tap, long press or the
 * preview button does, the selection state and number of an item, the Glide request and
 * placeholder for thumbnails, and the grid's shape.
 */
interface HolderListener {
    fun isSelectMode(): Boolean

    /** A tap on the cell at position. */
    fun onSelectClick(view: View, position: Int)

    /** Whether the item at position is selected. */
    fun canSelect(position: Int): Boolean

    fun onItemLongClick(view: View, position: Int)

    fun getPlaceholder(): Drawable?

    /** -1 when there is no limit. */
    fun getMaxSelectCount(): Int

    /** The cell's preview button: opens the item on the detail screen. */
    fun onItemDrag(view: View, position: Int)

    /** The item's place in the selection (0 for the first one picked), or -1. */
    fun findPosition(mediaItem: MediaItem): Int

    fun getRequestBuilder(): RequestBuilder<Drawable>

    /** True for a dense grid (many columns): cells use the compact grid layout. */
    fun isCheckable(): Boolean

    fun isSelectAllVisible(): Boolean

    /** Whether the item at position may be selected (e.g. a video long enough for the slot). */
    fun isItemSelectable(position: Int): Boolean = true

    fun getSpanCount(): Int
}
