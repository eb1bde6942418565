package app.model

import com.fenvaro.photos.gallery.data.bean.GalleryItem

/**
 * A full-width row put between the cells of a timeline at a position, in the date group of the
 * item it was put after.
 */
class PlaceholderMedia : GalleryItem() {
    private var position = 0
    private var groupKey: String? = null

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setGroupKey(key: String?) {
        groupKey = key
    }

    override fun getGroupKey(mode: Int): String? = groupKey

    /** Its place in the list, which tells two placeholders of one list apart. */
    fun getId(): Int = position
}
