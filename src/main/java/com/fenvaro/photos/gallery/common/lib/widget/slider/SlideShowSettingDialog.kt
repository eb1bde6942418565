package com.fenvaro.photos.gallery.common.lib.widget.slider

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.fenvaro.photos.gallery.common.lib.R
import d7.SlideShowSetting

/**
 * Asks how long each item of a slideshow stays on screen, keeps the choice and hands it to the
 * callback, which starts the slideshow.
 */
class SlideShowSettingDialog(private val context: Context) {
    fun interface OnSettingListener {
        fun applySetting(setting: SlideShowSetting)
    }

    private var callback: OnSettingListener? = null

    fun setOnSettingListener(callback: OnSettingListener?) {
        this.callback = callback
    }

    fun showSettings() {
        val seconds = intArrayOf(2, 3, 5, 10)
        val labels = seconds.map { context.getString(R.string.gallery_slideshow_seconds, it) }.toTypedArray()
        val current = seconds.indexOf(SlideShowSetting.load(context).intervalSeconds)
        AlertDialog.Builder(context)
            .setTitle(R.string.gallery_slideshow)
            .setSingleChoiceItems(labels, current) { dialog, which ->
                val setting = SlideShowSetting(seconds[which])
                setting.save(context)
                dialog.dismiss()
                callback?.applySetting(setting)
            }
            .show()
    }
}
