/*
 * Supplies RecyclerView view holders from per-view-type pools that it fills ahead of scrolling by
 * inflating item layouts off the main thread. As a scroll listener, onScrolled recomputes the
 * visible window from a LinearLayoutManager, and a move of the first visible position preloads up
 * to cacheSize positions past the window in the direction of travel. Inflation runs on
 * Dispatchers.Default in lifecycleScope, while holder creation and pool insertion switch back to
 * Dispatchers.Main. obtainViewHolder takes a pooled holder when one exists and otherwise has the
 * provider build one synchronously. The RecyclerView must use a LinearLayoutManager and have an
 * adapter set.
 */
package com.fenvaro.photos.gallery.simple.ui

import android.content.Context
import android.util.Log
import android.util.SparseArray
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.util.Pools
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class RecyclerViewItemFactory(
    context: Context,
    private val provider: ViewHolderProvider,
    private val cacheSize: Int,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.OnScrollListener() {
    private val inflater = LayoutInflater.from(context)
    /**
     * NO_POSITION is -1, so the first update with a real position counts as a forward move and
     * prefetches after the visible window.
     */
    private var firstVisiblePosition: Int = RecyclerView.NO_POSITION
    private var visibleCount: Int = -1
    private var firstLayout: Boolean = true
    private var prefetchStart = 0
    private var prefetchEnd = 0
    private var itemCount = 0
    private var parentView: RecyclerView? = null
    private val viewHolderPools = mutableMapOf<Int, ViewHolderPool<RecyclerView.ViewHolder>>()

    fun obtainViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Before any scroll event arrives, the first holder request primes the visible range and
        // the initial prefetch.
        if (firstLayout) {
            firstLayout = false
            if (parent is RecyclerView) updateVisibleRange(parent)
        }
        return viewHolderPools[viewType]?.acquire() ?: provider.createHolder(parent, viewType)
    }

    // Preloads the positions between the requested range and the previously prefetched one.
    private fun updatePrefetchRange(start: Int, end: Int) {
        val oldStart: Int
        val oldEnd: Int
        if (start < end) {
            // Forward: resume from prefetchEnd to skip positions already loaded. With cacheSize 5,
            // start 10, end 15 and prefetchEnd 12, only 12, 13 and 14 are preloaded.
            oldStart = max(prefetchEnd, start);oldEnd = end
        } else {
            // Backward: end is the lower bound, and the top is capped at prefetchStart. With start
            // 10, end 5 and prefetchStart 8, positions 7, 6 and 5 are preloaded in that order.
            oldStart = end;oldEnd = min(prefetchStart, start)
        }
        val toRemoveEnd = min(itemCount, oldEnd)
        // Both bounds are clamped to 0..itemCount, so a window past the list yields an empty loop,
        // yet the stored prefetch range is still replaced.
        val toRemoveStart = min(itemCount, max(0, oldStart))
        if (start < end) {
            for (i in toRemoveStart until toRemoveEnd) preloadViewHolder(i)
        } else {
            for (i in toRemoveEnd - 1 downTo toRemoveStart) preloadViewHolder(i)
        }
        this.prefetchStart = toRemoveStart
        this.prefetchEnd = toRemoveEnd
    }

    private fun updateVisibleRange(recyclerView: RecyclerView) {
        parentView = recyclerView
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibility = layoutManager.findFirstVisibleItemPosition()
        // This is last minus first, not the item count: positions 3 to 7 give 4, so a forward
        // prefetch starts at the last visible position.
        val count = abs(firstVisibility - layoutManager.findLastVisibleItemPosition())
        val adapter = recyclerView.adapter!!
        val itemCount = adapter.itemCount
        // A change in item count alone only refreshes itemCount and prefetches nothing while the
        // first position stays put.
        if (firstVisibility != firstVisiblePosition || count != visibleCount || itemCount != this.itemCount) {
            this.itemCount = itemCount
            if (firstVisibility > firstVisiblePosition) {
                prefetchAround(firstVisibility + count, true)
            } else if (firstVisibility < firstVisiblePosition) {
                prefetchAround(firstVisibility, false)
            }
            firstVisiblePosition = firstVisibility
            visibleCount = count
        }
    }

    private fun prefetchAround(position: Int, forward: Boolean) {
        updatePrefetchRange(position, (if (forward) cacheSize else -cacheSize) + position)
    }

    private fun preloadViewHolder(position: Int) {
        val viewType = provider.getViewTypeOf(position)
        // The fullness check happens when work is scheduled; a later release into a full pool
        // returns false and the holder is dropped.
        if (viewHolderPools[viewType]?.isFull() == true) return
        val layoutResId = provider.getLayoutResId(viewType)
        // A layout id of zero or less disables prefetching for that view type.
        if (layoutResId > 0) {
            val root = parentView
            lifecycleScope.launch(Dispatchers.Default) {
                try {
                    // root supplies layout parameters without attaching the view.
                    val itemView = inflater.inflate(layoutResId, root, false)
                    withContext(Dispatchers.Main) {
                        // A null from the provider discards the inflated view; pools are created
                        // lazily per view type with capacity cacheSize.
                        provider.createViewHolderFromView(itemView, viewType)?.let {
                            (viewHolderPools[viewType] ?: ViewHolderPool<RecyclerView.ViewHolder>(cacheSize).also { pool -> viewHolderPools[viewType] = pool })
                                .release(it)
                        }
                    }
                } catch (e: InflateException) {
                    Log.e(TAG, "asyncCreateViewHolder: ", e)
                }
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        updateVisibleRange(recyclerView)
    }

    interface ViewHolderProvider {
        fun getViewTypeOf(position: Int): Int
        fun getLayoutResId(viewType: Int): Int
        fun createViewHolderFromView(itemView: View, viewType: Int): RecyclerView.ViewHolder?
        fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    }

    /**
     * A LIFO stack stored in a SparseArray under keys 0 to size-1, so acquire returns the most
     * recently released holder.
     */
    inner class ViewHolderPool<T : Any>(private val maxSize: Int) : Pools.Pool<T> {
        private val instances: SparseArray<T?> = SparseArray(maxSize)
        private var size: Int = 0

        override fun release(instance: T): Boolean {
            // Releasing an instance already held throws IllegalStateException.
            check(instances.indexOfValue(instance) < 0) { "Already in the pool!" }
            return if (size < maxSize) {
                instances.put(size, instance)
                size++
                true
            } else {
                false
            }
        }

        override fun acquire(): T? =
            if (size > 0) {
                val lastPooledIndex = size - 1
                val instance = instances[lastPooledIndex]
                instances.remove(lastPooledIndex)
                size--
                instance
            } else {
                null
            }

        fun isFull(): Boolean = size >= maxSize
    }

    companion object {
        private const val TAG = "RecyclerViewItemFactory"
    }
}
