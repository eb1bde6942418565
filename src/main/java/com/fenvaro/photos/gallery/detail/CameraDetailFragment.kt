/*
 * Sets up the shared gallery detail screen for camera use: menu resources chosen by media type,
 * and no rotation, dismissable content or transitions. A full-screen menu item reopens the
 * gallery. playSlideshow first shows a settings dialog with this fragment as its listener. The
 * dialog then calls applySetting, which builds a SlideShowController and starts the base
 * slideshow.
 */
package com.fenvaro.photos.gallery.detail

import android.os.Bundle
import android.view.MenuItem
import com.fenvaro.photos.gallery.PhotoGallery
import com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment
import com.fenvaro.photos.gallery.common.lib.widget.slider.SlideShowSettingDialog
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import a9.ColorIds
import a9.GalleryIds
import a9.GalleryLayouts
import d7.SlideShowController
import d7.SlideShowSetting

class CameraDetailFragment : BaseGalleryDetailFragment(),
    SlideShowSettingDialog.OnSettingListener {

    override fun getPopupMenuRes(mediaItem: MediaItem): Int {
        return if (mediaItem is VideoItem) {
            ColorIds.colorText
        } else {
            ColorIds.colorBackground
        }
    }

    override fun getToolbarMenuRes(): Int = ColorIds.colorAccent

    override fun getLayoutId(): Int {
        return GalleryLayouts.detail
    }

    override fun canRotate(): Boolean {
        return false
    }

    override fun hasDismissableContent(): Boolean {
        return false
    }

    override fun onOtherMenuItem(menuItem: MenuItem): Boolean {
        return when (menuItem.itemId) {
            GalleryIds.fullScreen -> {
                // The flag comes from the fragment arguments, which newInstance sets from the
                // activity's intent extras; a missing flag or missing arguments reads as false.
                val isFull = arguments?.getBoolean("key-full-screen") ?: false
                // The activity is finished after the gallery opens, so this detail screen is not
                // left behind. With no attached activity nothing happens, but the item is still
                // reported as handled.
                activity?.let {
                    PhotoGallery.openGallery(it, isFull)
                    it.finish()
                }
                true
            }
            else -> false
        }
    }

    override fun applySetting(setting: SlideShowSetting) {
        // The controller uses the setting loaded from the view pager's context, together with the
        // current items and slide listener.
        setSlideControl(
            SlideShowController(
                SlideShowSetting.load(mViewPager.context),
                mViewPager,
                items,
                slideListener
            )
        )
        // Calls the base playSlideshow directly, because this class's override would only open the
        // settings dialog again.
        super.playSlideshow()
    }

    // Shows the slideshow settings first; the slideshow starts in applySetting
    override fun playSlideshow() {
        // With no attached context no dialog appears, so applySetting is never reached and the
        // slideshow does not start.
        context?.let {
            SlideShowSettingDialog(it).also { cast -> cast.setOnSettingListener(this)
            }.showSettings()
        }
    }

    override fun isTransitionEnabled(): Boolean {
        return false
    }

    companion object {
        /**
         * The bundle becomes the arguments unchanged and may be null.
         */
        fun newInstance(bundle: Bundle?): CameraDetailFragment {
            val fragment = CameraDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
