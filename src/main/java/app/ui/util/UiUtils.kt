/*
 * Stateless helpers for foreground checks, resource lookups, file size text, theme attributes and
 * the soft keyboard; each reads what it needs from the passed Context.
 */
package app.ui.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * UI 工具类
 */
object UiUtils {

    /**
     * 检查指定 Activity 是否在前台
     */
    @JvmStatic
    fun isActivityTop(activity: Class<out Activity>, context: Context): Boolean {
        // Looks only at the top activity of the most recent task and compares class names; a
        // SecurityException from the system yields false.
        return try {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            manager.getRunningTasks(1)[0].topActivity!!.className == activity.name
        } catch (e: SecurityException) {
            Log.w("isActivityTop", "SecurityException ${e.message}")
            false
        }
    }

    /**
     * 获取尺寸资源 ID 的像素值
     */
    fun getDimensionPixelSize2(context: Context, resId: Int): Int {
        return context.resources.getDimensionPixelSize(resId)
    }

    /**
     * 格式化文件大小
     * @param size 字节大小
     * @return 格式化后的字符串（如 "1.23 M"）
     */
    fun formatFileSize(size: Long): String {
        // Sizes are truncated to whole kilobytes first, so under 1024 bytes gives 0 K. Example:
        // 1,500,000 bytes is 1464 K. Integer division makes value 1 MB, and the 440 K remainder
        // adds 0.43, giving 1.43 M.
        val kiloByte = size / 1024
        val stringBuilder = StringBuilder()
        
        if (kiloByte < 1024) {
            stringBuilder.append(kiloByte)
            stringBuilder.append(" K")
        } else {
            val value = (kiloByte / 1024).toFloat()
            // DecimalFormat uses the default locale, so the decimal separator can be a comma.
            val format = DecimalFormat("0.00")
            
            // Exactly 1024 MB stays in the megabyte branch as 1024.00 M. Example for gigabytes:
            // 1536 MB gives 1 plus 512/1024 rounded to 0.50, so 1.50 G.
            if (value > 1024) {
                // GB 级别
                val gigaByte = value.toInt() / 1024
                val end = (value % 1024 / 1024.0f * 100f).roundToInt()
                val end2 = end * 1.0f / 100f
                stringBuilder.append(format.format(gigaByte + end2))
                stringBuilder.append(" G")
            } else {
                // MB 级别
                val megaByte = (kiloByte % 1024) / 1024f
                val end = (megaByte * 100f).roundToInt()
                val end2 = end * 1.0f / 100f
                stringBuilder.append(format.format(value + end2))
                stringBuilder.append(" M")
            }
        }
        
        return stringBuilder.toString()
    }

    fun getStatusBarHeight(context: Context): Int {
        val resources: Resources = context.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the platform has no such dimension.
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    fun getAttrColor(context: Context, attr: Int): Int {
        val typeArray = context.obtainStyledAttributes(intArrayOf(attr))
        // Magenta is returned when the attribute does not resolve to a color; the array is
        // recycled once read.
        val color = typeArray.getColor(0, Color.MAGENTA)
        typeArray.recycle()
        return color
    }

    fun getAttrDrawable(context: Context, attr: Int): Drawable? {
        val typeArray = context.obtainStyledAttributes(intArrayOf(attr))
        // Null when the theme does not define the attribute.
        val drawable = typeArray.getDrawable(0)
        typeArray.recycle()
        return drawable
    }

    fun showKeyboard(context: Context, editText: EditText) {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT marks the request as implicit rather than a direct user action.
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
