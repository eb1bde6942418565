/*
 * Supplies a ViewPager2 with one DetailItemFragment per entry in detailList, passing each the page
 * and dismiss listeners. Item ids come from MediaItem.id, and containsItem checks a cached copy of
 * them. That copy must be rebuilt with refreshIds after detailList changes and before notifying
 * the adapter; otherwise restored fragments are matched against stale ids.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import callback.DetailPageListener
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout

/**
 * Pager adapter for detail preview.
 */
class DetailPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val detailList: MutableList<MediaItem>,
    private val pagerCallback: DetailPageListener,
    private val onDismissListener: DismissFrameLayout.DismissListener
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private var itemIds: MutableList<Long> = mutableListOf()

    init {
        refreshIds()
    }

    override fun containsItem(itemId: Long): Boolean {
        return itemIds.contains(itemId)
    }


    override fun createFragment(position: Int): Fragment {
        return DetailItemFragment.create(detailList[position], pagerCallback, onDismissListener)
    }

    fun refreshIds() {
        itemIds.clear()
        try {
            // If mapping throws, itemIds stays empty because it was cleared first, and the error
            // is only logged.
            itemIds.addAll(detailList.map { it.id.toLong() })
        } catch (e: NullPointerException) {
            Log.e(TAG, "refreshIds: $e")
        }
    }

    override fun getItemCount() = detailList.size

    override fun getItemId(position: Int): Long {
        // Positions outside the list give -1 instead of throwing.
        return if (position >= 0 && position < detailList.size) {
            detailList[position].id.toLong()
        } else {
            -1
        }
    }

    companion object {
        private const val TAG = "DetailPagerAdapter"
    }
}
