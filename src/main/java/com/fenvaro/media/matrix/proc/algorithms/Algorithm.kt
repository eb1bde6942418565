package com.fenvaro.media.matrix.proc.algorithms

import com.fenvaro.media.matrix.proc.GpuImageProcNativeBridge

/**
 * A native processing step of a GpuImageProc, made in the given GL context. It stays valid until it
 * is removed from a GpuImageProc or its native object is released.
 */
open class Algorithm(contextId: Long) {
    var isValid = true
    val nativeHandle: Long = GpuImageProcNativeBridge.createAlgorithm(contextId, this)
}
