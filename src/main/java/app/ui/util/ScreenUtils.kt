/*
 * Reads screen and window sizes, system bar heights and orientation. The side lengths come from
 * the system-wide display metrics, so they do not depend on any one window. Window height, bar
 * heights and orientation use the given Context.
 */
package app.ui.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Point
import android.view.WindowManager
import android.view.WindowMetrics
import util.AndroidVersion

/**
 * 屏幕工具类
 */
object ScreenUtils {

    val shortSide: Int
        get() = Resources.getSystem().displayMetrics.run {
            // The smaller of width and height, so the value does not change with rotation.
            widthPixels.coerceAtMost(heightPixels)
        }

    val longSide: Int
        get() = Resources.getSystem().displayMetrics.run {
            widthPixels.coerceAtLeast(heightPixels)
        }

    fun getWindowHeight(context: Context): Int {
        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // On newer versions this is the current window's bounds; otherwise it is the display's
        // real size, which includes system bar areas.
        return if (AndroidVersion.isAtLeastR()) {
            val metrics: WindowMetrics = wm.currentWindowMetrics
            metrics.bounds.height()
        } else {
            val defaultDisplay = wm.defaultDisplay
            // 获取物理屏幕
            val point = Point()
            defaultDisplay.getRealSize(point)
            point.y
        }
    }

    /**
     * Height of the system navigation bar, or 0 when the platform has no such dimension.
     */
    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        // Looks the platform dimension up by name at run time, since it is not exposed as a public
        // resource constant.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
    }

    /**
     * The activity's screen mode: 1 in landscape, 0 in portrait (0 without an activity).
     */
    @JvmStatic
    fun getScreenMode(activity: android.app.Activity?): Int {
        return if (activity != null && isLandscape(activity)) 1 else 0
    }

    /**
     * 检查设备是否处于横屏模式
     */
    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
}
