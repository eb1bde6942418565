/*
 * Sets up the shared gallery detail screen for the file manager: menu resources chosen by media
 * type, no rotation, no dismissable content and no transitions. A settings dialog is shown before
 * each slideshow. It matches CameraDetailFragment except for the toolbar resource and the lack of
 * a full-screen menu handler.
 */
package com.fenvaro.photos.gallery.detail

import android.os.Bundle
import com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment
import com.fenvaro.photos.gallery.common.lib.widget.slider.SlideShowSettingDialog
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import a9.ColorIds
import a9.GalleryLayouts
import d7.SlideShowController
import d7.SlideShowSetting

class FileManagerDetailFragment : BaseGalleryDetailFragment(), SlideShowSettingDialog.OnSettingListener {

    override fun getPopupMenuRes(mediaItem: MediaItem): Int {
        return if (mediaItem is VideoItem) {
            ColorIds.colorText
        } else {
            ColorIds.colorBackground
        }
    }

    override fun getToolbarMenuRes(): Int = ColorIds.colorDivider

    override fun getLayoutId(): Int {
        return GalleryLayouts.detail
    }

    override fun applySetting(setting: SlideShowSetting) {
        setSlideControl(
            SlideShowController(
                SlideShowSetting.load(mViewPager.context),
                mViewPager,
                items,
                slideListener
            )
        )
        // Calls the base playSlideshow, since this class's override only reopens the settings
        // dialog.
        super.playSlideshow()
    }

    // Shows the slideshow settings first; the slideshow starts in applySetting
    override fun playSlideshow() {
        // Without an attached context no dialog appears, so applySetting is never called and no
        // slideshow starts.
        context?.let {
            SlideShowSettingDialog(it).also { cast -> cast.setOnSettingListener(this)
            }.showSettings()
        }
    }

    override fun canRotate(): Boolean {
        return false
    }

    override fun hasDismissableContent(): Boolean {
        return false
    }

    override fun isTransitionEnabled(): Boolean {
        return false
    }

    companion object {
        /**
         * The arguments are the bundle as given, possibly null; the file manager activity passes
         * its intent extras.
         */
        fun newInstance(bundle: Bundle?): FileManagerDetailFragment {
            val fragment = FileManagerDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
