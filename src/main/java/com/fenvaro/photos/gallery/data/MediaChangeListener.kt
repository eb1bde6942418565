package com.fenvaro.photos.gallery.data

/**
 * Told when the gallery's media changed.
 */
interface MediaChangeListener {
    fun onMediaChanged()
}
