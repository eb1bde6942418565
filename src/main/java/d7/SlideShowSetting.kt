package d7

import android.content.Context

/**
 * How a slideshow plays: the seconds each item stays on screen, kept across runs.
 */
class SlideShowSetting(val intervalSeconds: Int) {

    fun save(context: Context) {
        prefs(context).edit().putInt(KEY_INTERVAL, intervalSeconds).apply()
    }

    companion object {
        private const val KEY_INTERVAL = "interval"

        fun load(context: Context): SlideShowSetting =
            SlideShowSetting(prefs(context).getInt(KEY_INTERVAL, 3))

        private fun prefs(context: Context) =
            context.applicationContext.getSharedPreferences("slideshow", Context.MODE_PRIVATE)
    }
}
