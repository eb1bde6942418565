package com.fenvaro.photos.gallery.simple.ui.select

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * The media picker's screen, started for a result by SimpleGallery.launchSelect*; its intent
 * extras (args-media-type, args-max-select-count, ...) are the picker's arguments.
 */
class CGallerySelectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this))
    }
}
