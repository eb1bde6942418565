/*
 * Stores a segmented bitmap, shows it in the cutout view, refreshes the menu, then marks ready.
 */
package com.fenvaro.aicutoutlib

import android.graphics.Bitmap

internal fun AiCutout2DialogFragment.loadBitmapSuspend(image: Bitmap) {
    setAiBitmap(image)
    getAiCutoutView().setAiBitmap(getAiBitmap())
    updateBottomMenu()
    setReady(true)
}
