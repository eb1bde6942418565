/*
 * Shows short toasts; the max-selection toast is rate-limited through one shared timestamp, while
 * the default toast always shows.
 */
package app.ui.util

import android.content.Context
import android.widget.Toast
import com.fenvaro.photos.gallery.simple.R

/**
 * Toast 工具类
 * 管理各种 Toast 提示
 */
object ToastUtils {

    private var lastToastTime: Long = 0L

    fun showDefaultToast(context: Context) {
        with(Toast.makeText(context, R.string.toast_default, Toast.LENGTH_SHORT)) {
            show()
        }
    }

    /**
     * 显示最大选择数提示
     */
    fun showMaxSelectToast(context: Context?, maxSelectCount: Int) {
        context?.let {
            val currentTime = System.currentTimeMillis()

            // 限制 Toast 显示频率（500ms 内只显示一次）
            if (currentTime - lastToastTime > 500) {
                with(
                    Toast.makeText(
                        context,
                        context.getString(R.string.toast_select_limit, maxSelectCount),
                        Toast.LENGTH_SHORT
                    )
                ) {
                    show()
                }
                lastToastTime = currentTime
            }
        }
    }
}
