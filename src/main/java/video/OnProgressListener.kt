package video

/**
 * A playing video's position and length, in milliseconds.
 */
interface OnProgressListener {
    fun onProgress(position: Long, duration: Long)
}
