package sort

import com.fenvaro.photos.gallery.data.bean.AlbumItem

/**
 * The order the album list is shown in.
 */
class SortManager(private val comparator: Comparator<AlbumItem>) {
    fun sort(albums: MutableList<AlbumItem>) {
        albums.sortWith(comparator)
    }
}
