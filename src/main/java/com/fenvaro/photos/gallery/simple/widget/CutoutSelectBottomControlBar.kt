/*
 * A horizontal bar inflates its two action views into itself, forwards their clicks to whichever
 * BottomBarCallback was last set, and turns both actions on or off together from one selection
 * count.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import callback.BottomBarCallback
import com.fenvaro.photos.gallery.simple.R

/**
 * The cutout album's bottom bar in select mode: delete and share, which work only while
 * something is selected.
 */
class CutoutSelectBottomControlBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * Null until setMCallback is called, so clicks before then do nothing.
     */
    private var callback: BottomBarCallback? = null
    private val deleteView: View
    private val shareView: View

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_cutout_select_bar, this, true)
        deleteView = findViewById(R.id.action_delete)
        shareView = findViewById(R.id.action_share)
        deleteView.setOnClickListener { callback?.onDelete() }
        shareView.setOnClickListener { callback?.onShare() }
        // Starts as if nothing were selected, so both actions begin disabled.
        updateSelectCount(0)
    }

    fun setMCallback(callback: BottomBarCallback?) {
        this.callback = callback
    }

    fun updateSelectCount(count: Int) {
        // Zero or a negative count disables both actions, and any positive count, such as 3,
        // enables them; there is no separate state for each one.
        deleteView.isEnabled = count > 0
        shareView.isEnabled = count > 0
    }
}
