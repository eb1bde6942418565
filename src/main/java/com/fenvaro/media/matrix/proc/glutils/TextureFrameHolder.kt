package com.fenvaro.media.matrix.proc.glutils

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import com.fenvaro.media.matrix.proc.output.TextureDataOutput

/**
 * A native texture buffer in the given GL context whose frames go to the output, until release.
 */
class TextureFrameHolder(glContext: Long, name: String, output: TextureDataOutput) {
    private val handle = GpuImageProcNativeBridge.createCACOTextureBuffer(glContext, name)

    init {
        GpuImageProcNativeBridge.setCACOTextureBufferDataOutput(handle, output.nativeHandle)
    }

    fun release() {
        GpuImageProcNativeBridge.releaseCACOTextureBuffer(handle)
    }
}
