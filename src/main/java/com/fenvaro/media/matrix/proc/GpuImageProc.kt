/*
 * Wraps one native GPU image processor behind a Kotlin object. The init block checks the output
 * type, creates the native instance and passes it this object, then wires up the output and stream
 * mode, and can also add a texture holder. Callers add or remove algorithms and feed bitmaps, and
 * release() sets a flag that makes later guarded calls fail. The native side calls onGlPrepared
 * back through the bridge, which turns the current EGL14 context into its EGL10 form and stores
 * it. It also posts any pending onPrepared callback to the main thread.
 */
package com.fenvaro.media.matrix.proc

import android.graphics.Bitmap
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import com.fenvaro.media.matrix.proc.algorithms.Algorithm
import com.fenvaro.media.matrix.proc.glutils.TextureFrameHolder
import com.fenvaro.media.matrix.proc.glutils.FrameData
import com.fenvaro.media.matrix.proc.output.ImageDataOutput
import com.fenvaro.media.matrix.proc.output.TextureDataOutput
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GpuImageProc(private val options: GpuImageProcOptions) {
    /**
     * Written in onGlPrepared while holding the lock on this object.
     */
    private var eglContext: EGLContext? = null
    private val egl10 = EGLContext.getEGL() as EGL10
    private var released = false
    /**
     * Stays -1 until init assigns the handle returned by createGpuImageProc.
     */
    private var nativeHandle = -1L
    /**
     * Output slot reused by each chooseEglConfig call for the number of matching configs.
     */
    private val numConfigs = IntArray(1)
    /**
     * One-shot callback, invoked on the main thread and then set back to null.
     */
    private var onPrepared: ((EGLContext) -> Unit)? = null

    /**
     * Set only when options.isTextureOutput is true, and released in release().
     */
    private var textureOutput: TextureFrameHolder? = null

    init {
        val output = options.output
        // Throws IllegalStateException before any native object exists when the output is neither
        // kind.
        check(output is ImageDataOutput || output is TextureDataOutput) { "Output is not supported." }
        // Passing this lets native code reach onGlPrepared and onGlReleased through the bridge
        // callbacks.
        nativeHandle = GpuImageProcNativeBridge.createGpuImageProc(
            options.contextHandle,
            options.name,
            this
        )
        GpuImageProcNativeBridge.setGpuImageProcDataOutput(nativeHandle, output.nativeHandle)
        GpuImageProcNativeBridge.setGpuImageProcIsStreamMode(nativeHandle, options.isStreamMode)
        if (options.isTextureOutput) {
            // Texture frames that reach this output are sent back into this processor by their
            // native frame handle.
            val textureOutput = object : TextureDataOutput() {
                override fun onTextureAvailable(frame: FrameData) {
                    GpuImageProcNativeBridge.sendGpuImageProcFrame(nativeHandle, frame.handle)
                }
            }
            // getGlContext reads nativeHandle, so this must stay after createGpuImageProc has set
            // it.
            this.textureOutput = TextureFrameHolder(getGlContext(), "caco", textureOutput)
        }
    }

    /**
     * Makes the given EGL14 context current for a moment to obtain its EGL10 counterpart,
     * then restores the previously current context and surfaces.
     */
    private fun acquireEglContext(eglContext: android.opengl.EGLContext): EGLContext {
        // The current context, display and surfaces are saved so they can be restored after the
        // temporary switch.
        val preContext = EGL14.eglGetCurrentContext()
        val preDraw = EGL14.eglGetCurrentDisplay()
        val preWrite = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW)
        val preRead = EGL14.eglGetCurrentSurface(EGL14.EGL_READ)
        val eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        var pbufferSurface: EGLSurface? = null
        // If the target context is already current, no switch is made and EGL10 already reports
        // it.
        if (preContext != eglContext) {
            // A 1x1 pbuffer gives the context a surface so it can be made current without any
            // window.
            pbufferSurface = EGL14.eglCreatePbufferSurface(
                preDraw,
                chooseEglConfig(eglDisplay),
                intArrayOf(
                    EGL14.EGL_WIDTH, 1,
                    EGL14.EGL_HEIGHT, 1,
                    EGL14.EGL_NONE
                ), 0
            )
            EGL14.eglMakeCurrent(
                eglDisplay, pbufferSurface, pbufferSurface,
                eglContext
            )
        }
        // EGL10 reports the same current context, typed as the EGL10 EGLContext that callers get
        // back.
        val originEglContext = egl10.eglGetCurrentContext()
        if (preContext != eglContext) {
            // The saved state is restored before the temporary pbuffer is destroyed.
            EGL14.eglMakeCurrent(preDraw, preWrite, preRead, preContext)
            EGL14.eglDestroySurface(eglDisplay, pbufferSurface)
        }
        return originEglContext
    }

    /**
     * Asks for at most one config that supports both pbuffer and window surfaces. It throws
     * IllegalArgumentException when the EGL call fails or when nothing matches.
     */
    private fun chooseEglConfig(eglDisplay: EGLDisplay): EGLConfig {
        val configsList = arrayOfNulls<EGLConfig>(1)
        val glConfigAttribute = intArrayOf(
            EGL14.EGL_SURFACE_TYPE,
            EGL14.EGL_PBUFFER_BIT or EGL14.EGL_WINDOW_BIT,
            EGL14.EGL_NONE
        )
        if (!EGL14.eglChooseConfig(
                eglDisplay, glConfigAttribute, 0,
                configsList, 0, configsList.size, numConfigs, 0
            )
        ) {
            throw IllegalArgumentException("eglChooseConfig failed")
        }
        // The local copy hides the field so that the count for this call is read.
        val numConfigs = numConfigs[0]
        if (numConfigs <= 0) {
            throw IllegalArgumentException("No configs match requested attributes")
        }
        return configsList[0]!!
    }

    fun onGlReleased() {

    }

    /**
     * Called from native code on a thread where the processor's GL context is current. The context
     * is stored right away, but the callback runs later on the main thread.
     */
    fun onGlPrepared() {
        synchronized(this) {
            val eglContext = EGL14.eglGetCurrentContext()
            val glContext = acquireEglContext(eglContext)
            if (onPrepared != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    this@GpuImageProc.onPrepared!!.invoke(glContext)
                    this@GpuImageProc.onPrepared = null
                }
            }
            this@GpuImageProc.eglContext = glContext
        }
    }

    fun addAlgorithm(algorithm: Algorithm) {
        check(!released) {
            "GpuImageProc has released, not allow AddAlgorithm."
        }
        // isValid is cleared by removeAlgorithm and by the native release callback, so a removed
        // or released algorithm cannot be added back.
        check(algorithm.isValid) {
            "Algorithm is invalid, please create new algorithm before add to GpuImageProc."
        }
        GpuImageProcNativeBridge.addAlgorithm(nativeHandle, algorithm.nativeHandle)
    }

    fun removeAlgorithm(algorithm: Algorithm) {
        check(!released) {
            "GpuImageProc has released, not allow RemoveAlgorithm."
        }
        // The algorithm is marked invalid before the native removal, so it cannot be added again.
        algorithm.isValid = false
        GpuImageProcNativeBridge.removeAlgorithm(nativeHandle, algorithm.nativeHandle)
    }

    fun isReleased() = released

    /**
     * Returns the native result, unlike sendBitmap, which returns nothing.
     */
    fun submitBitmap(bitmap: Bitmap): Boolean {
        check(!released) {
            "GpuImageProc has released, not allow submitImage."
        }
        return GpuImageProcNativeBridge.applyGpuImageProcBitmap(nativeHandle, bitmap)
    }

    fun sendBitmap(bitmap: Bitmap) {
        check(!released) {
            "GpuImageProc has released, not allow submitImage."
        }
        GpuImageProcNativeBridge.sendGpuImageProcBitmap(nativeHandle, bitmap)
    }

    fun setCanOutput(isCanOutput: Boolean) {
        check(!released) {
            "GpuImageProc has released, not allow submitImage."
        }
        GpuImageProcNativeBridge.setGpuImageProcIsCanOutput(nativeHandle, isCanOutput)
    }

    /**
     * Has no released check and asks the native handle directly.
     */
    fun getGlContext() = GpuImageProcNativeBridge.getGpuImageProcGlContext(nativeHandle)

    /**
     * The flag is set first, so calls guarded by the released check fail from then on. The texture
     * holder is released after the native processor.
     */
    fun release() {
        released = true
        GpuImageProcNativeBridge.releaseGpuImageProc(nativeHandle)
        textureOutput?.release()
    }

    companion object
}
