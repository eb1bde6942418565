/*
 * Inflates five action buttons and forwards each click to the ToolbarListener passed to
 * setMCallback; until one is set, clicks do nothing. updateSelected must run on each selection
 * change. It enables or disables all five buttons together and records whether every selected item
 * is a favourite, which decides both the favourite button's label and the value its click sends.
 * applyConfig and setShowCollage only show or hide buttons and never touch their enabled state.
 */
package com.fenvaro.photos.gallery.common.lib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.gallery.callback.ToolbarListener
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.data.DataConfig
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * The bottom bar of a media grid in select mode: delete, share, collage, favourite (or unfavourite
 * when every selected item already is one) and a menu with more actions. The buttons work only
 * while something is selected.
 */
class SelectBottomControlBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private var callback: ToolbarListener? = null
    private val deleteView: View
    private val shareView: View
    private val collageView: View
    private val favoriteView: TextView
    private val moreView: View
    /**
     * Set only by updateSelected and false for an empty selection, so a click then asks to
     * favourite.
     */
    private var allFavorite = false

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.view_select_bottom_bar, this, true)
        deleteView = findViewById(R.id.action_delete)
        shareView = findViewById(R.id.action_share)
        collageView = findViewById(R.id.action_collage)
        favoriteView = findViewById(R.id.action_favorite)
        moreView = findViewById(R.id.action_more)
        deleteView.setOnClickListener { callback?.onShowDialog() }
        shareView.setOnClickListener { callback?.onShareImages() }
        collageView.setOnClickListener { callback?.onCollage() }
        // Sends the opposite of the current state: true (favourite) unless every selected item
        // already is one, then false.
        favoriteView.setOnClickListener { callback?.onSelectAllChanged(!allFavorite) }
        moreView.setOnClickListener { callback?.onPopupMenu(it) }
        // Starts with nothing selected: every button is disabled and the label reads favourite.
        updateSelected(emptyList())
    }

    fun applyConfig(config: DataConfig) {
        shareView.visibility = if (config.showShare) View.VISIBLE else View.GONE
        favoriteView.visibility = if (config.showFavorite) View.VISIBLE else View.GONE
        moreView.visibility = if (config.showMore) View.VISIBLE else View.GONE
    }

    fun setMCallback(callback: ToolbarListener?) {
        this.callback = callback
    }

    fun setShowCollage(show: Boolean) {
        collageView.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun updateSelected(items: List<MediaItem>) {
        val any = items.isNotEmpty()
        listOf(deleteView, shareView, collageView, favoriteView, moreView).forEach { it.isEnabled = any }
        // items.all is true for an empty list, so the any check keeps an empty selection from
        // counting as all favourite.
        allFavorite = any && items.all { it.favorite }
        favoriteView.setText(if (allFavorite) R.string.gallery_unfavorite else R.string.gallery_favorite)
    }
}
