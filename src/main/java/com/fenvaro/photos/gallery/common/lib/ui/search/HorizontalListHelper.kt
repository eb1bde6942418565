package com.fenvaro.photos.gallery.common.lib.ui.search

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a horizontal row of entries: a gap before each entry, and the row's edge padding
 * before the first and after the last.
 */
class HorizontalListHelper : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val density = view.resources.displayMetrics.density
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        outRect.left = ((if (position == 0) 12 else 8) * density).toInt()
        outRect.right = if (position == last) (12 * density).toInt() else 0
    }
}
