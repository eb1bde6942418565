package com.fenvaro.media.matrix.proc

import com.fenvaro.media.matrix.proc.output.DataOutput

/**
 * What a GpuImageProc is made with: where its frames go, the native GL context it shares, its
 * name, whether it runs on a stream of frames and whether its texture output is fed back into it.
 */
class GpuImageProcOptions(
    val output: DataOutput,
    val contextHandle: Long,
    val name: String,
    val isStreamMode: Boolean = false,
    val isTextureOutput: Boolean = false
)
