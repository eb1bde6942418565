package settings

import theme.ThemePreferences

/**
 * The app's record of the system night bits; the value lives in ThemePreferences.
 */
object AppSettings {
    fun setUiMode(uiModeNightBits: Int) {
        ThemePreferences.setNightMode(uiModeNightBits)
    }
}
