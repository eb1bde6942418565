package nightmode

import theme.ThemePreferences

/**
 * Takes the night bits of the current system uiMode (0x10 day, 0x20 night); the value lives in
 * ThemePreferences, where it is read back.
 */
object NightModeController {
    fun setNightMode(uiModeNightBits: Int) {
        ThemePreferences.setNightMode(uiModeNightBits)
    }
}
