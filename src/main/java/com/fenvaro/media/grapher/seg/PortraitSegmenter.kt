/*
 * Loads a model from app assets into a native handle and applies it to bitmaps. prepareSeg reads a
 * DataStore flag saying whether the asset was copied to filesDir. When the flag is true but the
 * file is gone, it copies the asset again and then creates the handle. In every branch it ends by
 * setting ready and notifying lock. segment blocks on lock until ready, then returns the native
 * result or the input bitmap unchanged.
 */
package com.fenvaro.media.grapher.seg

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.fenvaro.media.grapher.GrapherNativeBridge
import com.fenvaro.media.grapher.utils.ImageFrame
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class PortraitSegmenter private constructor() {

    companion object {
        /**
         * True only after copyModel finished without an exception.
         */
        val initKey = booleanPreferencesKey("portrait_seg_init")
    }

    private var nativeHandle: Long? = null
    private var prepared = false
    private var modelPath = ""
    private var lock = Object()
    /**
     * Set by prepareSeg under lock; segment waits on lock until it is true.
     */
    private var ready = false

    private suspend fun copyModel(context: Context) {
        // runCatching turns any I/O failure into a false flag instead of throwing; the flag is
        // written either way.
        val result = runCatching {
            val buffer = ByteArray(1024)
            var count = 0
            context.assets.open("human_seg_modnet_hrnet_w18_opt_int8.nb").use { input ->
                FileOutputStream("${context.filesDir.absolutePath}/human_seg_modnet_hrnet_w18_opt_int8.nb").use { output ->
                    while (true) {
                        // read returns -1 at end of stream, and a short read means only count
                        // bytes are valid, so write uses count.
                        count = input.read(buffer)
                        if (count == -1) break
                        output.write(buffer, 0, count)
                    }
                    output.flush()
                }
            }
        }
        context.portraitSegDataStore.edit {
            it[initKey] = result.isSuccess
        }
    }

    /**
     * 将模型文件准备完成.
     */
    suspend fun prepareSeg(context: Context) {
        // A missing key reads as false, so if the flag was never set, no handle is created and
        // segment returns its input.
        if (context.portraitSegDataStore.data.map { it[initKey] ?: false }.first()) {
            prepared = true
            val filesDir = context.filesDir.absolutePath
            modelPath = "$filesDir/human_seg_modnet_hrnet_w18_opt_int8.nb"
            if (File(modelPath).exists()) {
                nativeHandle =
                    GrapherNativeBridge.createPortraitSeg("$filesDir/human_seg_modnet_hrnet_w18_opt_int8.nb")
            } else {
                // Cleared before copying so an interrupted copy is not recorded as done.
                context.portraitSegDataStore
                    .edit { it[initKey] = false }
                copyModel(context)
                // Re-reads the flag copyModel just wrote, so the handle is created only when the
                // copy succeeded.
                if (context.portraitSegDataStore.data.map { it[initKey] ?: false }.first())
                    nativeHandle =
                        GrapherNativeBridge.createPortraitSeg("$filesDir/human_seg_modnet_hrnet_w18_opt_int8.nb")
            }
        }
        // Reached on every branch, including when no handle was created, so segment callers
        // blocked on lock are woken.
        synchronized(lock) {
            ready = true
            lock.notify()
        }
    }

    @Synchronized
    fun segment(image: Bitmap): Bitmap {
        // Skips the lock once ready; the while loop guards against spurious wakeups, and an
        // interrupt is logged and segment carries on.
        if (!ready) {
            try {
                synchronized(lock) { while (!ready) lock.wait() }
            } catch (e: InterruptedException) {
                Log.i("PortraitSegmenter", "InterruptedException ${e.message}")
            }
        }
        // Falls back to the original bitmap when there is no handle or the model file is gone.
        return if (null != nativeHandle && !TextUtils.isEmpty(modelPath) && File(modelPath).exists())
            ImageFrame.fromNativeHandle(
                GrapherNativeBridge.processPortraitSeg(
                    nativeHandle!!,
                    image
                )
            ).bitmap.value
        else image
    }

    fun release() {
        if (null != nativeHandle)
            GrapherNativeBridge.releasePortraitSeg(nativeHandle!!)
    }

    /**
     * Each create returns a new, unprepared instance; its segment blocks until prepareSeg has run
     * on it.
     */
    class Factory(private val appContext: Context) {
        fun create(): PortraitSegmenter {
            return PortraitSegmenter()
        }
    }
}
