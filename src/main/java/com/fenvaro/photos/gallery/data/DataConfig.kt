package com.fenvaro.photos.gallery.data

/**
 * Which buttons the select-mode bottom bar of the media grids offers besides delete and collage.
 */
class DataConfig(val showShare: Boolean, val showFavorite: Boolean, val showMore: Boolean) {
    companion object {
        private val config = DataConfig(showShare = true, showFavorite = true, showMore = true)

        fun getConfig(): DataConfig = config
    }
}
