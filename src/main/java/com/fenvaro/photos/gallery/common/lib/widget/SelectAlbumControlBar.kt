/*
 * Shows three album actions and forwards each click to whichever SelectionModeListener is in
 * mCallback. The owner calls updateSelected on every selection change so the buttons' enabled
 * state follows the selection. The bar starts with every button disabled because init ends with an
 * empty selection.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.gallery.callback.SelectionModeListener
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.bean.AlbumItem

/**
 * The bottom bar of the album grid in select mode: delete the albums (onEnterSelection), rename
 * the album (onExitSelection, one album only) and pin it on top (onSelectAll).
 */
class SelectAlbumControlBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * Public and nullable: clicks made before a listener is set do nothing.
     */
    var mCallback: SelectionModeListener? = null
    private val deleteView: View
    private val renameView: View
    private val topView: View

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_select_album_bar, this, true)
        deleteView = findViewById(R.id.action_delete)
        renameView = findViewById(R.id.action_rename)
        topView = findViewById(R.id.action_top)
        deleteView.setOnClickListener { mCallback?.onEnterSelection() }
        renameView.setOnClickListener { mCallback?.onExitSelection() }
        topView.setOnClickListener { mCallback?.onSelectAll() }
        // Must come after the three findViewById calls, which updateSelected relies on.
        updateSelected(emptyList())
    }

    /**
     * Delete needs any non-empty selection, while rename and pin need exactly one album. With two
     * albums selected, only delete is enabled.
     */
    fun updateSelected(albums: List<AlbumItem>) {
        deleteView.isEnabled = albums.isNotEmpty()
        renameView.isEnabled = albums.size == 1
        topView.isEnabled = albums.size == 1
    }
}
