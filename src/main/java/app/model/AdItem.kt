package app.model

import com.fenvaro.photos.gallery.data.bean.GalleryItem

/**
 * The one-cell tile at the end of a grid that acts on a tap (the picker's "load more media").
 */
class AdItem : GalleryItem()
