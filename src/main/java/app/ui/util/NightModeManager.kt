/*
 * Tracks the app's day/night choice (0, 1 or -1), applies it through AppCompatDelegate and saves
 * it via HomePageState. getInstance builds the single instance on the first call and loads the
 * saved mode then. Later calls only swap in the newer Context behind a weak reference. isNightMode
 * and setNightMode read the system night flag from that Context. With no live Context the flag
 * counts as undefined, so follow-system reads as day.
 */
package app.ui.util

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import app.prefs.HomePageState
import java.lang.ref.WeakReference

/**
 * 夜间模式管理器
 * 管理应用的日间/夜间模式切换
 * 单例模式，使用WeakReference持有Context
 * nightMode 取值：0 日间，1 夜间，-1 跟随系统
 */
class NightModeManager private constructor() {

    private var delegate: HomePageState? = null
    private var nightMode: Int = 0
    private var contextRef: WeakReference<Context>? = null

    fun getNightMode(): Int {
        return nightMode
    }

    fun isNightMode(): Boolean {
        val context = contextRef?.get()
        val uiMode = if (contextRef != null && context != null) {
            context.resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK
        } else {
            Configuration.UI_MODE_NIGHT_UNDEFINED
        }

        return nightMode == 1 ||
                (nightMode == -1 &&
                        uiMode == Configuration.UI_MODE_NIGHT_YES)
    }

    fun setNightMode(newNightMode: Int): Boolean {
        val context = contextRef?.get()
        val uiMode = if (contextRef != null && context != null) {
            context.resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK
        } else {
            Configuration.UI_MODE_NIGHT_UNDEFINED
        }

        // Stays true when newNightMode equals the current mode, since nothing is then applied or
        // saved.
        var isFollowSystem = true
        if (nightMode != newNightMode) {
            // Compares the old mode with the system flag: false when the old forced mode disagreed
            // with the system (old 1 while the system is day, or old 0 while it is night),
            // otherwise true.
            isFollowSystem = !(nightMode == 1 &&
                    uiMode == Configuration.UI_MODE_NIGHT_NO) &&
                    !(nightMode == 0 &&
                            uiMode == Configuration.UI_MODE_NIGHT_YES)
            when (newNightMode) {
                0 -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                }

                1 -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }

                -1 -> {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
            }
            nightMode = newNightMode

            // 保存夜间模式设置
            delegate?.let {
                delegate!!.setNightMode(newNightMode)
            }
        }
        return isFollowSystem
    }

    /**
     * Only raises the in-memory value to 1; it neither calls AppCompatDelegate nor saves, and
     * false leaves the mode untouched.
     */
    fun forceNightMode(force: Boolean) {
        if (force) {
            nightMode = 1
        }
    }

    companion object {
        private var instance: NightModeManager? = null

        fun getInstance(context: Context): NightModeManager {
            if (instance == null) {
                instance = NightModeManager().apply {
                    delegate = HomePageState.getInstance(context)
                    nightMode = delegate!!.getNightMode()
                    contextRef = WeakReference(context)
                }
            } else {
                instance?.contextRef = WeakReference(context)
            }
            return instance!!
        }
    }
}
