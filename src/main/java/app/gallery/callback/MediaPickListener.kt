package app.gallery.callback

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * A callback interface used to receive media items selected by the user.
 */
interface MediaPickListener {
    /**
     * Called when the user has finished picking media items.
     *
     * @param mediaItems A list of selected [MediaItem] objects.
     * @param resultCode An integer result code of the picking operation.
     */
    fun onMediaItemsPicked(mediaItems: List<MediaItem>, resultCode: Int)
}
