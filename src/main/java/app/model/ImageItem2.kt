package app.model

import androidx.annotation.DrawableRes
import com.fenvaro.photos.gallery.data.bean.GalleryItem

/**
 * A sample picture shipped with the app, offered in the picker's grid before the device's media.
 */
class ImageItem2(@DrawableRes val resId: Int) : GalleryItem()
