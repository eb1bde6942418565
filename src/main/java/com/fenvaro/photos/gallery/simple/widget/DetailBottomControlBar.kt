package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import callback.BottomControlCallback
import com.fenvaro.photos.gallery.simple.R

/**
 * The bottom bar of a detail screen. Its buttons are the children the screen's layout gives it
 * (share, edit, details, more, delete, by id); each tells the callback.
 */
class DetailBottomControlBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var callback: BottomControlCallback? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        findViewById<View>(R.id.detail_bar_share)?.setOnClickListener { callback?.onShare() }
        findViewById<View>(R.id.detail_bar_edit)?.setOnClickListener { callback?.onEdit() }
        findViewById<View>(R.id.detail_bar_details)?.setOnClickListener { callback?.onDetails() }
        findViewById<View>(R.id.detail_bar_more)?.setOnClickListener { callback?.onMore(it) }
        findViewById<View>(R.id.detail_bar_delete)?.setOnClickListener { callback?.onDelete() }
    }

    fun setMCallback(callback: BottomControlCallback?) {
        this.callback = callback
    }
}
