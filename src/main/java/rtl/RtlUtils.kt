package rtl

import android.content.Context
import android.view.View

/**
 * Whether the screen is laid out right to left.
 */
object RtlUtils {
    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
