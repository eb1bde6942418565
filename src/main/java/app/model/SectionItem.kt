package app.model

import com.fenvaro.photos.gallery.data.bean.GalleryItem

/**
 * The header row of the photo timeline: how many media it lists, of which videos, and whether it
 * shows the search bar; date is when the list was built.
 */
class SectionItem(
    private val count: Int,
    private val videoCount: Int,
    val showHeaderSearch: Boolean
) : GalleryItem() {
    override var date: Long = 0

    fun getCount(): Int = count

    fun getVideoCount(): Int = videoCount

    /** Changes whenever the list is rebuilt, so the header is redrawn. */
    fun getIndex(): Long = date
}
