/*
 * Hosts the media picker screen. onCreate picks a day or night theme from NightModeManager,
 * applies it with immersive mode, inflates the layout and, on a first start only, adds a
 * MediaPickerFragment built from the launch intent's extras. On return from a shared-element
 * transition, onActivityReenter reads the returned MediaItem and the source fragment tag and
 * broadcasts them as a ResultEvent on the default EventBus.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.base.SimpleBaseActivity
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.setImmersiveMode
import event.ResultEvent
import org.greenrobot.eventbus.EventBus
import app.ui.util.NightModeManager
import app.prefs.HomePageState
import resources.IdResources
import resources.LayoutResources
import resources.ThemeResources

class GalleryPickerActivity : SimpleBaseActivity() {

    // Passes the media item returned by a shared-element transition on to the listeners
    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            // Needed so getParcelableExtra can rebuild the MediaItem from the intent's extras.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val media =
                data.getParcelableExtra<MediaItem>("key-result-shared")
            val from = data.getStringExtra("args-from-fragment")
            if (media != null) {
                EventBus.getDefault().post(ResultEvent(media, from))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val isNight = NightModeManager.getInstance(this)
            .isNightMode()
        // Set before super.onCreate and setContentView so the chosen theme applies to the window
        // and to the inflated views.
        setTheme(if (isNight) ThemeResources.nightTheme else ThemeResources.dayTheme)
        super.onCreate(savedInstanceState)
        setImmersiveMode(isNight)
        setContentView(LayoutResources.pickerActivity)
        intent.extras?.let {
            // An absent or false flag keeps the container fitting system windows, while true lets
            // content draw under the system bars.
            val fullScreen = it.getBoolean("key-full-screen", false)
            findViewById<FrameLayout>(IdResources.pickerContainer).fitsSystemWindows = !fullScreen
        }
        // On recreation the fragment manager restores the existing fragment, so adding one here
        // again would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(
                fragment = MediaPickerFragment.newInstance(intent?.extras),
                layoutId = IdResources.pickerContainer,
                fragmentTag = MediaPickerFragment::class.java.simpleName,
                addToBackStack = false
            )
        }
        setOrientationMode(HomePageState.getInstance(this).getPage())
    }
}
