package com.fenvaro.photos.gallery.data

import com.fenvaro.photos.gallery.GalleryConfig

/**
 * The gallery's options as the host app set them: its style (the GalleryConfig mode; 4 and 5 are
 * the dark, file-manager-like styles), and how its grids behave. This app opens the gallery from
 * its home screen and lets the user pinch the grids' column count.
 */
object GalleryOptions {
    /** Whether the gallery home opens by itself once the media permission is granted. */
    fun isEnabled(): Boolean = false

    fun getStyle(): Int = GalleryConfig.getMode()

    /** Cells of custom (non-square) shape step their column count differently. */
    fun isUseCustomShape(): Boolean = false

    /** Grids with a fixed column count do not change it on a pinch. */
    fun isFixedColumns(): Boolean = false

    fun isFixedGrid(): Boolean = false
}
