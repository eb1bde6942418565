/*
 * Detail screen for choosing media that always uses the dark theme and passes a selection limit
 * from the launch extras to its fragment. On a fresh start it adds the fragment and stores the
 * default home page. On recreation it keeps the restored fragment and reads the saved page.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.os.Bundle
import com.fenvaro.photos.gallery.simple.GalleryThemes
import com.fenvaro.photos.gallery.simple.ext.setImmersiveMode
import app.prefs.HomePageState

class SelectDetailActivity : BaseDetailActivity() {

    override val isDarkTheme: Boolean
        get() = true

    override fun createDetailFragment(bundle: Bundle?): DetailBaseFragment {
        // A missing bundle or a missing key both give a limit of 9.
        val maxSelectCount = bundle?.getInt(
            "args-max-select-count",
            9
        ) ?: 9
        return DetailFragment.newInstance(maxSelectCount)
    }

    override fun applyTheme(isDark: Boolean) {
        setTheme(if (isDark) GalleryThemes.detailDark else GalleryThemes.detailLight)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showDetailFragment()
        }
        // Runs again with only the dark flag, after the base onCreate has already called it with a
        // style-dependent argument.
        setImmersiveMode(isDarkTheme)
        val page =
            if (savedInstanceState == null) HomePageState.getInstance(this).defaultPage()
            else HomePageState.getInstance(this).getPage()
        // A fresh start stores the default page; a restored activity keeps the saved one
        if (savedInstanceState == null) {
            HomePageState.getInstance(this).setPage(page)
        }
        // The screen orientation follows the page chosen above.
        setOrientationMode(page)
    }
}
