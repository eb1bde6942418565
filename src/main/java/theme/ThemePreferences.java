package theme;

import android.content.res.Configuration;

/**
 * The night bits of the system uiMode (uiMode & UI_MODE_NIGHT_MASK: 0x10 day, 0x20 night) as the
 * home screen last saw them, kept in memory for this process. UI_MODE_NIGHT_UNDEFINED until the
 * first store. GalleryPrefs, AppSettings and NightModeController store into it.
 */
public final class ThemePreferences {
    private static volatile int nightMode = Configuration.UI_MODE_NIGHT_UNDEFINED;

    private ThemePreferences() {
    }

    public static int getNightMode() {
        return nightMode;
    }

    public static void setNightMode(int uiModeNightBits) {
        nightMode = uiModeNightBits;
    }
}
