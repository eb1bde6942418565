package com.fenvaro.media.matrix.proc.glutils

/**
 * A GL texture frame: its handle (the texture id), size and texture format.
 */
class FrameData(val handle: Long, val width: Int, val height: Int, val format: Int)
