/*
 * Scroll listener that only passes scroll-state changes to the base RecyclerView.OnScrollListener,
 * with no behavior of its own.
 */
package com.fenvaro.cutoutbackgroud.fragment

import androidx.recyclerview.widget.RecyclerView

/**
 * 列表滑动状态监听
 *
 */
class ScrollStateListener() : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }
}
