package com.fenvaro.photos.gallery.simple.data

import android.content.Context
import com.fenvaro.photos.gallery.data.MediaChangeListener
import event.MediaChangedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GalleryRepository private constructor(
    private val context: Context
) {


    companion object {
        /**
         * Volatile so a thread that skips the lock still sees a fully built instance.
         */
        @Volatile
        private var galleryRepository: GalleryRepository? = null

        /**
         * Runs on the IO dispatcher. The first caller's context is stored and never replaced here.
         */
        suspend fun get(applicationContext: Context): GalleryRepository =
            withContext(Dispatchers.IO) {
                // Double-checked creation of the shared instance
                if (galleryRepository == null) {
                    synchronized(GalleryRepository::class.java) {
                        if (galleryRepository == null) {
                            galleryRepository = GalleryRepository(applicationContext)
                        }
                    }
                }
                galleryRepository!!
            }
    }

    internal class MediaChangeCallback : MediaChangeListener {
        override fun onMediaChanged() {
            tf.c_2.c().l(MediaChangedEvent())
        }
    }


}
