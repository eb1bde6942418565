/*
 * Default members report detail as enabled and supply GalleryDetailActivity as the detail screen
 * class; implementers may override either one.
 */
package app.gallery.callback

import com.fenvaro.photos.gallery.common.lib.ui.detail.GalleryDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity

interface DetailActivityProvider {
    fun isDetailEnabled(): Boolean {
        return true
    }

    val detailActivityClass: Class<out BaseDetailActivity>
        get() = GalleryDetailActivity::class.java
}
