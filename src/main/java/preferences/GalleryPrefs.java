package preferences;

import theme.ThemePreferences;

/**
 * The gallery's record of the system night bits; the value lives in ThemePreferences.
 */
public final class GalleryPrefs {

    private GalleryPrefs() {
    }

    public static void setUiMode(int uiModeNightBits) {
        ThemePreferences.setNightMode(uiModeNightBits);
    }
}
