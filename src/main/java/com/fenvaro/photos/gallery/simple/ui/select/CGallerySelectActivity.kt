package com.fenvaro.photos.gallery.simple.ui.select

import android.os.Bundle
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.base.SimpleBaseActivity
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectAlbumFragment

/**
 * The media picker's screen, started for a result by SimpleGallery.launchSelect*: it shows the
 * SelectAlbumFragment with the intent's extras as its arguments (args-media-type,
 * args-min/max-select-count, ...; the options nested under args-select-bundle, such as
 * key-select-video-times, beside them), in the dark gallery theme for args-dark-theme, and has the
 * media permission asked for when it is missing. The fragment sets the result.
 */
class CGallerySelectActivity : SimpleBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val dark = intent.getBooleanExtra("args-dark-theme", false)
        setTheme(if (dark) R.style.GalleryTheme_Night else R.style.GalleryTheme_Day)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)
        if (savedInstanceState == null) {
            val arguments = Bundle(intent.extras ?: Bundle())
            arguments.getBundle("args-select-bundle")?.let { arguments.putAll(it) }
            supportFragmentManager.beginTransaction()
                .replace(R.id.select_container, SelectAlbumFragment.newInstance(arguments))
                .commit()
        }
        checkAndRequestPermissions()
    }
}
