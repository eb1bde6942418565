package app.model

import com.fenvaro.photos.gallery.data.bean.GalleryItem

/**
 * The one-cell tile at the start of the picker's grid: the camera button.
 */
class EmptyItem : GalleryItem()
