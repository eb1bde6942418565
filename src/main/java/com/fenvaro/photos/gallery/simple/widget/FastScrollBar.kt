package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.data.bean.GalleryItem

/**
 * The draggable scroll bar beside a media grid: its thumb (scrollbar) follows the grid's scroll
 * position, and the list drags the grid by it. While fast scrolling is on or the thumb is dragged,
 * the thumb is drawn wider.
 */
class FastScrollBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    lateinit var scrollbar: View
        private set
    private var recyclerView: RecyclerView? = null
    private var fastScroll = false
    private var dragging = false

    fun setup() {
        val density = resources.displayMetrics.density
        scrollbar = View(context).apply {
            setBackgroundColor(Color.GRAY)
        }
        addView(scrollbar, LayoutParams((6 * density).toInt(), (48 * density).toInt(), Gravity.END or Gravity.TOP))
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun enableFastScroll() {
        fastScroll = true
        updateThumbWidth()
    }

    fun startDrag() {
        dragging = true
        updateThumbWidth()
    }

    fun stopDrag() {
        dragging = false
        updateThumbWidth()
    }

    /** Moves the thumb to where the grid is scrolled. */
    fun updateThumb() {
        val rv = recyclerView ?: return
        val range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent()
        val fraction = if (range > 0) rv.computeVerticalScrollOffset().toFloat() / range else 0f
        scrollbar.translationY = fraction * (height - scrollbar.height)
    }

    /** The list's rows changed: the thumb goes to the grid's new position. */
    fun updateItems(items: List<GalleryItem>) {
        updateThumb()
    }

    private fun updateThumbWidth() {
        val density = resources.displayMetrics.density
        scrollbar.layoutParams = scrollbar.layoutParams.apply {
            width = ((if (fastScroll || dragging) 12 else 6) * density).toInt()
        }
    }
}
