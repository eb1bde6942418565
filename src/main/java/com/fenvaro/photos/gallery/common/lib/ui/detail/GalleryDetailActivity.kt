/*
 * Specialises BaseDetailActivity for the gallery's detail screen. It supplies
 * PrivateDetailFragment as the detail fragment and keeps the album name in HomePageState. It
 * chooses the dark or light theme from the GalleryOptions style. The image URI from a successful
 * activity result is forwarded to GalleryDetailViewModel. Immersive mode and the fragment are set
 * up only on a fresh start.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryDetailViewModel
import com.fenvaro.photos.gallery.data.GalleryOptions
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.DetailBaseFragment
import app.prefs.HomePageState
import com.fenvaro.photos.gallery.simple.ext.setImmersiveMode
import res.ThemeResources
import theme.Theme
import theme.ThemeHelper

class GalleryDetailActivity : BaseDetailActivity() , Theme {

    private val viewModel by viewModels<GalleryDetailViewModel>()

    /**
     * The menu is offered only while the dark theme is active, so it follows the style rules
     * below.
     */
    override fun isMenuAvailable(): Boolean = isDarkTheme

    override fun getAlbumName() = HomePageState.getInstance(this).getAlbumName()

    override fun createDetailFragment(args: Bundle?): DetailBaseFragment = PrivateDetailFragment.newInstance(args)

    override val isDarkTheme: Boolean
        // theme modes 2, 4 and 5 always use the dark theme
        get() = when (GalleryOptions.getStyle()) {
            2 -> true
            4 -> true
            5 -> true
            else -> super.isDarkTheme
        }

    override fun applyTheme(isDarkTheme: Boolean) {
        // The flag selects one of exactly two detail theme resources.
        val theme = if (isDarkTheme) ThemeResources.gallery_detail_theme_dark
        else ThemeResources.gallery_detail_theme
        setTheme(theme)
    }

    override fun getThemeColor(): Int {
        return ThemeHelper.getAttrColor(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with a data URI is handled. Cancelled results and results without data
        // are ignored.
        when (resultCode) {
            RESULT_OK -> {
                data?.data?.let {
                    viewModel.handleResultUri(it)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both steps are skipped when the activity is recreated with saved state.
        if (savedInstanceState == null) {
            setImmersiveMode(HomePageState.getInstance(this).getDarkMode())
            showDetailFragment()
        }
    }

    override fun setAlbumName(albumName: String?) {
        // A null name returns early, so a stored album name is never replaced.
        albumName ?: return
        HomePageState.getInstance(this).saveAlbumName(albumName)
    }
}
