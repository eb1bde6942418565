package callback

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Between the detail screen and its pages: what a page reports (taps, its image loaded, its video
 * playing, paused, progressing or done) and what it asks the screen.
 */
interface DetailPageListener {
    fun onTap()

    /** The page's preview image has loaded (or failed to). */
    fun onImageLoadFinished(item: MediaItem)

    fun isDoubleTapDisabled(): Boolean

    fun onVideoPause()

    fun onVideoStarted()

    fun onVideoProgress(position: Long, duration: Long)

    fun onVideoCompleted()

    fun onVideoPrepared() {}

    fun onImageSizeChanged(width: Int, height: Int) {}

    fun shouldAutoPlay(): Boolean = false

    fun shouldKeepScreenOn(): Boolean = false

    /** 0 small, 1 medium, 2 full-size preview image. */
    fun getPreviewMode(): Int = 1

    fun getStatusBarHeight(): Int

    fun isBarsVisible(): Boolean

    fun isPlaying(): Boolean

    fun onPageScrolled(position: Int, positionOffsetPixels: Int)

    fun onPlaybackStopped()
}
