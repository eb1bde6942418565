package com.fenvaro.media.matrix.proc.output

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge

/**
 * Output that receives each processed image as RGBA bytes with its size. The native output is
 * created on first use of its handle.
 */
abstract class ImageDataOutput : DataOutput() {
    override val nativeHandle: Long by lazy { GpuImageProcNativeBridge.createImageDataOutput(this) }

    abstract fun onImageAvailable(byteArray: ByteArray?, width: Int, height: Int)
}
