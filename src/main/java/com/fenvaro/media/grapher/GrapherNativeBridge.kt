/*
 * Exposes the native portrait-segmentation library as static JNI functions that pass opaque Long
 * handles between calls. The segmenter handle from createPortraitSeg feeds processPortraitSeg,
 * whose frame handle feeds the frame getters until deleteImageFrame. releasePortraitSeg frees the
 * segmenter.
 */
package com.fenvaro.media.grapher

import android.graphics.Bitmap

// 原生能力桥接层。  这里不处理业务逻辑，负责把 JNI 里的对象句柄透传给上层。
class GrapherNativeBridge {
    companion object {
        init {
            // Runs once, when the companion is first used, before any external function is
            // resolved.
            System.loadLibrary("grapher")
        }

        // 创建人像分割句柄。
        @JvmStatic
        external fun createPortraitSeg(path: String): Long

        // 执行人像分割，返回结果帧句柄。
        @JvmStatic
        external fun processPortraitSeg(nativeObject: Long, bitmap: Bitmap): Long

        // 读取结果帧宽度。
        @JvmStatic
        external fun imageFrameGetWidth(nativeObject: Long): Int

        // 读取结果帧高度。
        @JvmStatic
        external fun imageFrameGetHeight(nativeObject: Long): Int

        // 读取结果帧原始字节数据。
        @JvmStatic
        external fun imageFrameGetBuffer(nativeObject: Long): ByteArray

        // 删除人像分割返回结果字节数据。
        @JvmStatic
        external fun deleteImageFrame(nativeObject: Long)


        // 释放原生引擎资源。
        @JvmStatic
        external fun releasePortraitSeg(nativeObject: Long)


    }


}
