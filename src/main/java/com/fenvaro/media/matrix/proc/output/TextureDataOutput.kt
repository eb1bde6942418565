package com.fenvaro.media.matrix.proc.output

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge
import com.fenvaro.media.matrix.proc.glutils.FrameData

/**
 * Output that receives each processed frame as a GL texture. The native output is created on
 * first use of its handle.
 */
abstract class TextureDataOutput : DataOutput() {
    override val nativeHandle: Long by lazy { GpuImageProcNativeBridge.createTextureDataOutput(this) }

    abstract fun onTextureAvailable(frame: FrameData)
}
