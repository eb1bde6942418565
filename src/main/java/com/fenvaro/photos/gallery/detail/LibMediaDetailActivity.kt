/*
 * Hosts a SlideShowFragment, built from the bundle the base class supplies, using the media
 * themes.
 */
package com.fenvaro.photos.gallery.detail

import android.os.Bundle
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import res.GalleryThemes

class LibMediaDetailActivity : BaseDetailActivity() {
    override fun createDetailFragment(bundle: Bundle?): SlideShowFragment {
        return SlideShowFragment.newInstance(bundle)
    }

    override fun applyTheme(isDark: Boolean) {
        setTheme(if (isDark) GalleryThemes.MEDIA_DARK else GalleryThemes.MEDIA_LIGHT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is shown only on a fresh start; after recreation this method does not call
        // showDetailFragment again.
        if (savedInstanceState == null) showDetailFragment()
    }
}
