package d7

import android.os.Handler
import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * Plays a slideshow on a detail pager: every interval it turns to the next item, and stops after
 * the last one (or when stopped), telling the listener.
 */
class SlideShowController(
    private val setting: SlideShowSetting,
    private val viewPager: ViewPager2,
    private val items: List<MediaItem>,
    private val listener: Listener?
) {
    fun interface Listener {
        fun onSlideShowStopped()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var playing = false

    private val next = object : Runnable {
        override fun run() {
            val position = viewPager.currentItem + 1
            if (position < items.size) {
                viewPager.setCurrentItem(position, true)
                handler.postDelayed(this, setting.intervalSeconds * 1000L)
            } else {
                stop()
            }
        }
    }

    fun isPlaying(): Boolean = playing

    fun start() {
        if (playing) return
        playing = true
        handler.postDelayed(next, setting.intervalSeconds * 1000L)
    }

    fun stop() {
        if (!playing) return
        playing = false
        handler.removeCallbacks(next)
        listener?.onSlideShowStopped()
    }
}
