package com.fenvaro.cutoutbackgroud.fragment

import android.widget.Toast
import androidx.work.WorkInfo
import entity.FontItem

/**
 * 字体下载状态更新回调
 *
 * @property font 字体
 */
internal class WorkProgressObserver(
    private val font: FontItem?,
    private val fragment: TextEditFragment,
    private val position: Int
) : (WorkInfo?) -> Unit {

    override fun invoke(workInfo: WorkInfo?) {
        // workInfo must be non-null; the !! runs before the null-font check, so a null font does
        // not protect it.
        val progress = workInfo!!.progress
        if (font == null) {
            return
        }
        // Seeded with the current progress, so states other than the three handled write the same
        // value back at the end.
        fragment.pendingFontIndex = font.progress
        when (workInfo.state) {
            WorkInfo.State.FAILED -> {
                fragment.isAbsorbing = false
                font.needDownload = 1
                font.progress = 0
                font.downloadState = 0
                fragment.pendingFontIndex = 0
                Toast.makeText(fragment.requireContext(), "Download failed ", Toast.LENGTH_SHORT)
                    .show()
            }
            WorkInfo.State.RUNNING -> {
                fragment.isAbsorbing = true
                // During RUNNING, the progress is read from this key, or 0 when the key is absent.
                fragment.pendingFontIndex = progress.getInt("key-download-progress", 0)
                font.downloadState = 1
            }
            WorkInfo.State.SUCCEEDED -> {
                fragment.pendingFontIndex = 100
                font.needDownload = 2
                font.downloadState = 2
                val existingFont = fragment.findExistingFont(font)
                // Rebuilt from fonts so that downloadedFonts holds the full list again after a
                // success.
                fragment.downloadedFonts.clear()
                fragment.downloadedFonts.addAll(fragment.fonts)
                fragment.fontAdapter!!.updateItem(existingFont, fragment.indexOfFont(font))
            }
            else -> {}
        }
        // Final value is 0 after a failure, the progress while running, or 100 on success.
        font.progress = fragment.pendingFontIndex
        val callback = fragment.fontAdapter
        callback!!.updateItem(font, position)
    }
}
