/*
 * init must be called once before the other setters, because it inflates the layout and binds the
 * lateinit views; calling setSelectCount or setAllSelected earlier throws. What the select-all
 * view does on a click depends on allSelected, which only setAllSelected changes, so the host must
 * keep it in step with its selection.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import callback.SelectCallback
import com.fenvaro.photos.gallery.simple.R

/**
 * The top bar of a media grid in select mode: cancel (leaves select mode), how many items are
 * selected, and select all, which deselects all once everything is selected.
 */
class SelectTopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var callback: SelectCallback? = null
    private lateinit var countView: TextView
    private lateinit var selectAllView: TextView
    /**
     * Set only by setAllSelected; the view never works it out from the count.
     */
    private var allSelected = false

    fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_select_top, this, true)
        countView = findViewById(R.id.tv_title)
        selectAllView = findViewById(R.id.tv_select_all)
        findViewById<android.view.View>(R.id.iv_cancel).setOnClickListener { callback?.clearSelectedAlbums() }
        selectAllView.setOnClickListener {
            if (allSelected) callback?.clearSelection() else callback?.selectAll()
        }
        setSelectCount(0)
    }

    fun setSelectCallback(callback: SelectCallback?) {
        this.callback = callback
    }

    fun setSelectCount(count: Int) {
        // The count is put into the string resource's placeholder, so 3 reads as three selected;
        // init shows 0.
        countView.text = resources.getString(R.string.gallery_selected_count, count)
    }

    fun setAllSelected(allSelected: Boolean) {
        this.allSelected = allSelected
        selectAllView.setText(if (allSelected) R.string.gallery_deselect_all else R.string.gallery_select_all)
    }
}
