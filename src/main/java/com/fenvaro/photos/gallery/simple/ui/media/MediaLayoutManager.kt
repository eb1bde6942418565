package com.fenvaro.photos.gallery.simple.ui.media

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * The layout of a media grid: spanCount columns; headers take a whole row through the adapter's
 * span size lookup.
 */
class MediaLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount)
