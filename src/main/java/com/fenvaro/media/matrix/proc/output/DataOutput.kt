package com.fenvaro.media.matrix.proc.output

/**
 * Where a GpuImageProc hands its results: a native output object, known by its handle.
 */
abstract class DataOutput {
    abstract val nativeHandle: Long
}
