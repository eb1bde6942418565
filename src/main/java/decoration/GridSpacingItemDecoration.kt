/*
 * Puts half the horizontal gap on a cell's inner sides and the edge margin on sides that touch the
 * grid's border, so neighbouring cells end up one full gap apart.
 */
package decoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The spacing of an album grid: a horizontal and a vertical gap between cells, and a margin at the
 * grid's left and right edges (dimension resources).
 */
class GridSpacingItemDecoration(
    context: Context,
    @DimenRes horizontalSpacing: Int,
    @DimenRes verticalSpacing: Int,
    @DimenRes edgeSpacing: Int
) : RecyclerView.ItemDecoration() {
    private val horizontal = context.resources.getDimensionPixelSize(horizontalSpacing)
    private val vertical = context.resources.getDimensionPixelSize(verticalSpacing)
    private val edge = context.resources.getDimensionPixelSize(edgeSpacing)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as? GridLayoutManager
        val position = parent.getChildAdapterPosition(view)
        // Without a GridLayoutManager or an adapter position, the offsets stay as given.
        if (layoutManager == null || position == RecyclerView.NO_POSITION) return
        val lookup = layoutManager.spanSizeLookup
        val spanCount = layoutManager.spanCount
        val spanIndex = lookup.getSpanIndex(position, spanCount)
        val spanSize = lookup.getSpanSize(position)
        outRect.left = if (spanIndex == 0) edge else horizontal / 2
        // With spanCount 3, a cell at span index 2 of size 1, or a full-width cell at index 0 of
        // size 3, reaches the right border and gets edge.
        outRect.right = if (spanIndex + spanSize == spanCount) edge else horizontal / 2
        // Rows get no top offset, so the vertical gap also appears below the last row.
        outRect.bottom = vertical
    }
}
