package display

import android.content.Context

/**
 * Display facts for pictures shown on the screen.
 */
class DisplayHelper {
    companion object {
        // The width of the screen in pixels.
        fun resolve(context: Context): Int = context.resources.displayMetrics.widthPixels
    }
}
