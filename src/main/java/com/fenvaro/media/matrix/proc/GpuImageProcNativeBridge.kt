/*
 * Declares the JNI entry points of the fenvaro_image_proc library and the Kotlin callbacks that
 * native code calls back into. Every method is static on the class because of @JvmStatic. The
 * external ones take and return opaque Long handles made by the matching create calls. The
 * Kotlin-side callbacks pass native events on to image outputs, texture outputs, processors,
 * algorithms and texture listeners. Callbacks that get a SoftReference quietly do nothing when the
 * referent has been collected or has another type.
 */
package com.fenvaro.media.matrix.proc

import android.graphics.Bitmap
import com.fenvaro.media.matrix.proc.algorithms.Algorithm
import com.fenvaro.media.matrix.proc.glutils.FrameData
import com.fenvaro.media.matrix.proc.glutils.TextureFrameWrapper
import com.fenvaro.media.matrix.proc.glutils.TextureListener
import com.fenvaro.media.matrix.proc.output.ImageDataOutput
import com.fenvaro.media.matrix.proc.output.TextureDataOutput
import java.lang.ref.SoftReference

internal class GpuImageProcNativeBridge {
    companion object {
        /**
         * Runs on first use of any companion member, so every call fails with UnsatisfiedLinkError
         * if the library cannot be loaded.
         */
        init {
            System.loadLibrary("fenvaro_image_proc")
        }
        @JvmStatic
        external fun createGpuImageProc(contextId: Long, name: String, gpuImageProc: GpuImageProc): Long
        @JvmStatic
        external fun getGpuImageProcGlContext(handle: Long): Long
        @JvmStatic
        external fun addAlgorithm(handle: Long, algorithmHandle: Long)
        @JvmStatic
        external fun removeAlgorithm(handle: Long, algorithmHandle: Long)
        @JvmStatic
        external fun releaseGpuImageProc(handle: Long)
        @JvmStatic
        external fun sendGpuImageProcBitmap(handle: Long, bitmap: Bitmap)
        /**
         * Sends raw pixels together with their dimensions and a format code, where GpuImageProc
         * sends a Bitmap.
         */
        @JvmStatic
        external fun sendGpuImageProcByteArray(
            handle: Long,
            byteArray: ByteArray,
            width: Int,
            height: Int,
            textureFormat: Int
        )
        @JvmStatic
        external fun sendGpuImageProcFrame(handle: Long, frameHandle: Long)
        @JvmStatic
        external fun sendGpuImageProcImageFrame(handle: Long, frameHandle: Long)
        /**
         * Image frames can be built from an encoded blob or a Bitmap, and each returned handle is
         * freed with releaseImageFrame.
         */
        @JvmStatic
        external fun createImageFrameFromBlob(byteArray: ByteArray): Long
        @JvmStatic
        external fun createImageFrameFromBitmap(bitmap: Bitmap): Long
        @JvmStatic
        external fun releaseImageFrame(frameHandle: Long)
        /**
         * Each output object is handed to native code, which delivers results to it through
         * onImageAvailable or onTextureAvailable.
         */
        @JvmStatic
        external fun createImageDataOutput(callbackRef: ImageDataOutput): Long
        @JvmStatic
        external fun createTextureDataOutput(callbackRef: TextureDataOutput): Long
        @JvmStatic
        external fun setGpuImageProcDataOutput(handle: Long, outputHandle: Long)
        @JvmStatic
        external fun setGpuImageProcIsStreamMode(handle: Long, isStreamMode: Boolean)
        @JvmStatic
        external fun setGpuImageProcIsCanOutput(handle: Long, isCanOutput: Boolean)
        @JvmStatic
        external fun getImageFrameWidth(handle: Long): Int
        @JvmStatic
        external fun getImageFrameHeight(handle: Long): Int
        /**
         * getParameter returns a handle that the setParameter functions below take, with each
         * value stored under a string key.
         */
        @JvmStatic
        external fun getParameter(handle: Long): Long
        @JvmStatic
        external fun setParameterInt(handle: Long, key: String, value: Int)
        @JvmStatic
        external fun setParameterLong(handle: Long, key: String, value: Long)
        @JvmStatic
        external fun setParameterFloat(handle: Long, key: String, value: Float)
        @JvmStatic
        external fun setParameterBoolean(handle: Long, key: String, value: Boolean)
        @JvmStatic
        external fun setParameterByteArray(handle: Long, key: String, value: ByteArray)
        @JvmStatic
        external fun setParameterBitmap(handle: Long, key: String, value: Bitmap)
        /**
         * A null byteArray is passed to the output unchanged.
         */
        @JvmStatic
        fun onImageAvailable(output: ImageDataOutput, byteArray: ByteArray?, width: Int, height: Int) {
            output.onImageAvailable(byteArray, width, height)
        }
        /**
         * The texture id arrives as a Long and is wrapped with its size and format into a
         * FrameData.
         */
        @JvmStatic
        fun onTextureAvailable(output: TextureDataOutput, textureId: Long, width: Int, height: Int, format: Int) {
            output.onTextureAvailable(FrameData(textureId, width, height, format))
        }
        /**
         * A null processor reference is ignored.
         */
        @JvmStatic
        fun onGpuImageProcGlPrepared(gpuImageProcRef: GpuImageProc?) {
            gpuImageProcRef?.onGlPrepared()
        }
        @JvmStatic
        fun onGpuImageProcGlReleased(gpuImageProcRef: GpuImageProc?) {
            gpuImageProcRef?.onGlReleased()
        }
        /**
         * Clearing isValid makes GpuImageProc.addAlgorithm reject this algorithm afterwards.
         */
        @JvmStatic
        fun onAlgorithmReleased(algorithmRef: Algorithm?) {
            algorithmRef?.isValid = false
        }
        @JvmStatic
        external fun createAlgorithm(contextId: Long, algorithmRef: Algorithm): Long
        @JvmStatic
        external fun invalidateAlgorithm(algorithmHandle: Long)
        /**
         * Native code keeps only a SoftReference to the Kotlin object, so the callbacks below must
         * allow for it having been collected.
         */
        @JvmStatic
        external fun createExternalTextureConverter(textureRef: SoftReference<*>, contextId: Long, name: String): Long
        @JvmStatic
        external fun setExternalTextureConverterRotation(handle: Long, rotation: Int)
        @JvmStatic
        external fun setExternalTextureConverterFlipY(handle: Long, flipY: Boolean)
        @JvmStatic
        external fun setExternalTextureConverterDestSize(handle: Long, width: Int, height: Int)
        @JvmStatic
        external fun setExternalTextureConverterMaxNumBuffers(handle: Long, maxNum: Int)
        @JvmStatic
        external fun setExternalTextureConverterNumBuffers(handle: Long, numBuffers: Int)
        @JvmStatic
        external fun getExternalTextureConverterGlContext(handle: Long): Long
        /**
         * Does nothing when the wrapper has been collected or the referent is not a
         * TextureFrameWrapper.
         */
        @JvmStatic
        fun onTextureFrameWrapperReleased(ref: SoftReference<*>) {
            (ref.get() as? TextureFrameWrapper)?.onReleased()
        }

        @JvmStatic
        external fun createTextureFrameWrapper(frameWrapperRef: SoftReference<*>, width: Int, height: Int, textureId: Int): Long
        @JvmStatic
        external fun releaseTextureFrameWrapper(frameWrapperHandle: Long)
        @JvmStatic
        external fun releaseTextureFrame(frameHandle: Long)
        @JvmStatic
        external fun updateTransformMatrix(handle: Long, transformMatrix: FloatArray)
        @JvmStatic
        external fun setTextureFrameLandmarks(handle: Long, landmarks: FloatArray)
        /**
         * Native code calls this while rendering, so the listener can update its texture image
         * before the frame is used.
         */
        @JvmStatic
        fun updateTexImageWhenRendering(ref: SoftReference<*>) {
            (ref.get() as? TextureListener)?.updateTexImage()
        }

        @JvmStatic
        external fun onTextureFrameAvailable(handle: Long)
        @JvmStatic
        external fun createCACOTextureBuffer(handle: Long, name: String): Long
        @JvmStatic
        external fun setCACOTextureBufferDataOutput(handle: Long, outputHandle: Long)
        @JvmStatic
        external fun releaseCACOTextureBuffer(handle: Long)
        /**
         * Tells the listener about a newly created texture id, and does nothing if the listener is
         * gone.
         */
        @JvmStatic
        fun onTextureIdCreated(ref: SoftReference<*>, textureId: Int) {
            (ref.get() as? TextureListener)?.onTextureIdCreated(textureId)
        }

        /**
         * The destroy counterpart of onTextureIdCreated, with the same null and type checks.
         */
        @JvmStatic
        fun onTextureIdDestroy(ref: SoftReference<*>, textureId: Int) {
            (ref.get() as? TextureListener)?.onTextureIdDestroy(textureId)
        }

        /**
         * Passes a new frame's target, texture id and size on to the listener.
         */
        @JvmStatic
        fun onNewTextureFrame(
            ref: SoftReference<*>,
            target: Long,
            textureId: Int,
            width: Int,
            height: Int
        ) {
            (ref.get() as? TextureListener)?.onNewTextureFrame(target, textureId, width, height)
        }

        /**
         * Forwards a texture handle into the texture buffer made by createCACOTextureBuffer.
         */
        @JvmStatic
        external fun sendCACOTextureBufferFrame(handle: Long, textureHandle: Long)
        @JvmStatic
        external fun createTextureToSurfaceConverter(contextId: Long, name: String): Long
        /**
         * surface is typed Any, so its type is checked only on the native side.
         */
        @JvmStatic
        external fun setTextureToSurfaceConverterSurface(
            handle: Long,
            surface: Any,
            width: Int,
            enabled: Boolean
        )
        @JvmStatic
        external fun removeTextureToSurfaceConverterSurface(handle: Long, width: Int): Boolean
        @JvmStatic
        external fun setTextureToSurfaceConverterDestSize(handle: Long, width: Int, height: Int)
        @JvmStatic
        external fun setTextureToSurfaceConverterFlipY(handle: Long, flipY: Boolean)
        @JvmStatic
        external fun getTextureToSurfaceConverterGlContext(handle: Long): Long
        @JvmStatic
        external fun sendTextureToSurfaceConverterFrame(handle: Long, textureFrameHandle: Long)
        @JvmStatic
        external fun drawTextureToSurfaceConverterFrame(
            handle: Long,
            textureId: Int,
            width: Int,
            height: Int
        )

        /**
         * Encodes an RGBA buffer of the given size and returns the JPEG bytes.
         */
        @JvmStatic
        external fun rgbaEncodeTojpeg(rgba: ByteArray, width: Int, height: Int): ByteArray
        @JvmStatic
        external fun closeTextureToSurfaceConverter(handle: Long)
        @JvmStatic
        external fun closeExternalTextureConverter(handle: Long)

        /**
         * Its Boolean result is returned unchanged by GpuImageProc.submitBitmap.
         */
        @JvmStatic
        external fun applyGpuImageProcBitmap(handle: Long, bitmap: Bitmap): Boolean
    }
}
