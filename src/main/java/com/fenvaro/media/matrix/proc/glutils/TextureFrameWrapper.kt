package com.fenvaro.media.matrix.proc.glutils

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import java.lang.ref.SoftReference

/**
 * Wraps an existing GL texture as a native frame; the native side tells it through its reference
 * when the frame is released.
 */
class TextureFrameWrapper(width: Int, height: Int, textureId: Int) {
    val handle = GpuImageProcNativeBridge.createTextureFrameWrapper(SoftReference(this), width, height, textureId)
    var isReleased = false
        private set

    fun onReleased() {
        isReleased = true
    }
}
