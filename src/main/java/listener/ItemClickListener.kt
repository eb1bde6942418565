package listener

import android.view.View

/**
 * Taps on the rows of a list; a long press does nothing unless the list handles it.
 */
interface ItemClickListener {
    fun onItemClick(view: View, position: Int) {}

    fun onItemLongClick(position: Int) {}
}
