/*
 * Rebuilds the font lists on the IO dispatcher as local fonts followed by result, after
 * checkFontFiles has run on result. It then updates the UI on Main: it either reselects the font
 * at fontPosition or hands downloadedFonts to fontAdapter.
 */
package com.fenvaro.cutoutbackgroud.fragment

import entity.FontItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Load font data step
 *
 */
internal suspend fun TextEditFragment.loadDataStep(result: MutableList<FontItem>) {
    withContext(Dispatchers.IO){
        checkFontFiles(result)
        // While isAbsorbing is true, downloadedFonts keeps its old contents and only fonts is
        // rebuilt.
        if (!isAbsorbing){
            val downloadedFonts = downloadedFonts
            downloadedFonts.clear()
            downloadedFonts.addAll(localFonts)
            downloadedFonts.addAll(result)
        }
        fonts.clear()
        fonts.addAll(localFonts)
        fonts.addAll(result)

    }
    withContext(Dispatchers.Main) {
        if (isAbsorbing){
            val downloadedFonts = fonts
            // If fontPosition is out of range, the selection is skipped, but isAbsorbing is still
            // cleared.
            if (downloadedFonts != null && fontPosition < downloadedFonts.size){
                val font = downloadedFonts[fontPosition]
                val selector = fontSelector
                selector.load(font.localPath)
                selector.select(fontPosition)
                editorCallback?.onFontSelected(font.localPath, true, fontPosition)
            }
            isAbsorbing = false
        }else{
            fontAdapter!!.setItems(downloadedFonts)
        }
    }
}
