package proxy

import android.content.Context
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Where a host app that embeds the gallery listens to it: it sets a proxy whose gallery callback
 * hears when a media item is opened. Without one, the gallery tells nobody.
 */
object EditorProxyProvider {
    interface GalleryCallback {
        fun onOpenDetail(context: Context, item: MediaItem)
    }

    interface EditorProxy {
        val cGalleryCallback: GalleryCallback
    }

    private var proxy: EditorProxy? = null

    fun setProxy(proxy: EditorProxy?) {
        this.proxy = proxy
    }

    fun getProxy(): EditorProxy? = proxy
}
