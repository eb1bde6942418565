package com.fenvaro.photos.gallery

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity
import com.fenvaro.photos.gallery.simple.SimpleGallery
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import kotlinx.coroutines.launch
import util.GalleryScope

/**
 * The gallery as the host app calls it: its theme (GalleryConfig), the one-time start of its data
 * (the SimpleGallery instance), the preload of its media, and its home screen.
 */
object PhotoGallery {
    /** -1 follows the system, 0 white, 1 dark. */
    @JvmStatic
    fun getThemeMode(context: Context): Int = GalleryConfig.getThemeMode(context)

    @JvmStatic
    fun getInstance(): SimpleGallery = SimpleGallery.getInstance()

    /** Loads the media into memory in the background; later calls do nothing. */
    @JvmStatic
    fun preload(context: Context) {
        val appContext = context.applicationContext
        GalleryScope().launch {
            GalleryRepository.obtain(appContext).preloadData(null)
        }
    }

    /** fullScreen: the home draws under the system bars. */
    @JvmStatic
    @JvmOverloads
    fun openGallery(activity: Activity, fullScreen: Boolean = false) {
        val intent = Intent(activity, LibCameraHomeActivity::class.java)
        if (fullScreen) intent.putExtra("key-full-screen", true)
        activity.startActivity(intent)
    }
}
