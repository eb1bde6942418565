package column

import android.content.res.Resources

/**
 * The media grids' column counts and cell sizes: which counts a grid may have in portrait (2 to
 * 8) and landscape, the landscape count that matches a portrait one, the step a pinch moves the
 * count by, and the size of one square cell for a count (the screen width shared by the columns).
 */
object ColumnCalculator {
    private const val MIN_PORTRAIT = 2
    private const val MAX_PORTRAIT = 8
    private val SQUARE_STEPS = intArrayOf(2, 3, 4, 6, 8)

    /** landscape is 1 for landscape, 0 for portrait. */
    fun isValidColumnCount(count: Int, landscape: Int): Boolean =
        if (landscape == 1) count in portraitToLandscape(MIN_PORTRAIT)..portraitToLandscape(MAX_PORTRAIT)
        else count in MIN_PORTRAIT..MAX_PORTRAIT

    /** The width of one cell, in pixels, when count columns share the screen width. */
    fun getItemSpacing(count: Int, landscape: Int): Int {
        val metrics = Resources.getSystem().displayMetrics
        val width = if (landscape == 1) maxOf(metrics.widthPixels, metrics.heightPixels)
        else minOf(metrics.widthPixels, metrics.heightPixels)
        return width / count.coerceAtLeast(1)
    }

    /** Cells are square: the height is the width. */
    fun getItemHeight(itemSpacing: Int, landscape: Int): Int = itemSpacing

    /** e.g. 4 portrait columns are 7 in landscape. */
    fun portraitToLandscape(count: Int): Int = count * 7 / 4

    fun landscapeToPortrait(count: Int): Int = (count * 4 + 3) / 7

    /** Square grids step through 2, 3, 4, 6, 8 columns; others by one. */
    fun nextColumnCount(count: Int, square: Boolean): Int =
        if (square) SQUARE_STEPS.firstOrNull { it > count } ?: (count + 1) else count + 1

    fun previousColumnCount(count: Int, square: Boolean): Int =
        if (square) SQUARE_STEPS.lastOrNull { it < count } ?: (count - 1) else count - 1
}
