package com.fenvaro.photos.gallery.simple.ui.media

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The gap around the cells of a media grid: half of it on each side of a cell, so neighbouring
 * cells are one gap apart. The gap follows the cell size (one fortieth of it), but is never
 * smaller than the one it was made with.
 */
class GridItemDecoration(private val minSpacing: Int) : RecyclerView.ItemDecoration() {
    private var spacing = minSpacing

    /** itemSize is the width of one cell. */
    fun setSpacing(itemSize: Int) {
        spacing = maxOf(minSpacing, itemSize / 40)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val half = spacing / 2
        outRect.set(half, half, half, half)
    }
}
