package f7

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * What one search found: the keyword it matched (a title, label, place or album name) and the
 * media that match it.
 */
class SearchResultItem(val keyword: String) {
    var mediaItems: List<MediaItem> = emptyList()
}
