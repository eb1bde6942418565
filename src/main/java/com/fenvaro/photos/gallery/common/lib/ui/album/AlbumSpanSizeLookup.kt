/*
 * Gives each grid position its span width from the adapter's view type and the configured column
 * count.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import androidx.recyclerview.widget.GridLayoutManager
import grid.GridAdapter

class AlbumSpanSizeLookup(
    private val adapter: GridAdapter,
    private val columnCount: Int
) :
    GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val viewType = adapter.getItemViewType(position)
        // View type 1 takes 12 spans; other items take 2 spans when columnCount is 2, and 4 spans
        // for any other columnCount such as 3 or 4.
        return if (viewType == 1) {
            12
        } else if (columnCount == 2) {
            2
        } else {
            4
        }
    }
}
