package com.fenvaro.photos.gallery.data

/**
 * The outcome of saving a file into the gallery.
 */
interface SaveCallback {
    fun onSuccess()

    fun onFailure()
}
