package sort

import com.fenvaro.photos.gallery.data.bean.AlbumItem

/**
 * How the album lists show the albums: the column spans of the album grid in portrait and in
 * landscape, and their order, the album with the newest media first.
 */
class SortManager {
    private var portraitSpan = 3
    private var landscapeSpan = 2

    fun setPortraitSpan(span: Int) {
        portraitSpan = span
    }

    fun getPortraitSpan(): Int = portraitSpan

    fun setLandscapeSpan(span: Int) {
        landscapeSpan = span
    }

    fun getLandscapeSpan(): Int = landscapeSpan

    fun sort(albums: MutableList<AlbumItem>) {
        albums.sortByDescending { it.cover?.getTimestamp() ?: 0L }
    }
}
