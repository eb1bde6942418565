package com.fenvaro.photos.gallery.detail

import a9.ColorIds
import a9.GalleryLayouts
import android.os.Bundle
import com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment
import com.fenvaro.photos.gallery.common.lib.widget.slider.SlideShowSettingDialog
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import d7.SlideShowController
import d7.SlideShowSetting

class SlideShowFragment : BaseGalleryDetailFragment(),
    SlideShowSettingDialog.OnSettingListener {

    companion object {
        fun newInstance(bundle: Bundle?): SlideShowFragment {
            return SlideShowFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun getPopupMenuRes(mediaItem: MediaItem): Int {
        return if (mediaItem is VideoItem) {
            ColorIds.colorText
        } else {
            ColorIds.colorBackground
        }
    }

    /**
     * The controller is built from the setting loaded from viewPager's context, then the base
     * playSlideshow starts it. Calling this class's playSlideshow here would open the
     * settings dialog again instead of playing.
     */
    override fun applySetting(setting: SlideShowSetting) {
        super.setSlideControl(
            SlideShowController(
                SlideShowSetting.load(mViewPager.context), mViewPager, items, slideListener
            )
        )
        super.playSlideshow()
    }

    override fun getLayoutId(): Int {
        return GalleryLayouts.fragmentSlideShow
    }

    /**
     * Playback starts only after the settings dialog reports a setting through applySetting. If the
     * fragment has no context, nothing is shown.
     */
    override fun playSlideshow() {
        context?.let {
            val slider = SlideShowSettingDialog(it)
            slider.setOnSettingListener(this)
            slider.showSettings()
        }

    }

    override fun canRotate(): Boolean {
        return false
    }
}
