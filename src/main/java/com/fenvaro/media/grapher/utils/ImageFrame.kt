/*
 * Holds an image as its width, height and raw pixel bytes, read out of a native frame handle. It
 * builds an ARGB_8888 Bitmap from those bytes only when first asked for it. Equality and hashing
 * use the dimensions and the buffer's content, so two frames with the same pixels compare equal.
 */
package com.fenvaro.media.grapher.utils

import android.graphics.Bitmap
import com.fenvaro.media.grapher.GrapherNativeBridge
import java.nio.ByteBuffer

class ImageFrame(
    val width: Int,
    val height: Int,
    val buffer: ByteArray
) {
    /**
     * This is a Lazy, so callers read bitmap.value; copyPixelsFromBuffer throws if the buffer
     * holds fewer than width * height * 4 bytes, for example fewer than 16 bytes for a 2x2 frame.
     */
    val bitmap = lazy {
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer))
        bitmap
    }

    companion object Factory {
        fun fromNativeHandle(handle: Long): ImageFrame {
            val width = GrapherNativeBridge.imageFrameGetWidth(handle)
            val height = GrapherNativeBridge.imageFrameGetHeight(handle)
            val buffer = GrapherNativeBridge.imageFrameGetBuffer(handle)
            // The handle is deleted only after all three reads, and it must not be used again once
            // this returns.
            GrapherNativeBridge.deleteImageFrame(handle)
            return ImageFrame(width, height, buffer)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ImageFrame) return false

        if (width != other.width) return false
        if (height != other.height) return false
        // The buffer is compared by content, not by reference.
        if (!buffer.contentEquals(other.buffer)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = width
        result = 31 * result + height
        result = 31 * result + buffer.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "ImageFrame(width=$width, height=$height, buffer=${buffer.contentToString()})"
    }


}
