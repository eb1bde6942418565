package select

/**
 * What drag selection asks the list about its rows and tells it.
 */
interface SelectTouchCallback {
    fun isSelected(position: Int): Boolean

    fun isMediaItem(position: Int): Boolean

    fun setSelected(position: Int, selected: Boolean)
}
