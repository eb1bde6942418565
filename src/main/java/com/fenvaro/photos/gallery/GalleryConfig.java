package com.fenvaro.photos.gallery;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The host app's settings for the gallery: its mode, chosen once at start, and its theme
 * (-1 follows the system, 0 white, 1 dark), kept across starts.
 */
public class GalleryConfig {
    private static final String PREFS = "gallery_config";
    private static final String KEY_THEME = "theme_mode";

    private static int mode;
    private static Integer themeMode;

    public static void setMode(int mode) {
        GalleryConfig.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public static void setTheme(Context context, int theme) {
        themeMode = theme;
        prefs(context).edit().putInt(KEY_THEME, theme).apply();
    }

    public static int getThemeMode(Context context) {
        if (themeMode == null) {
            themeMode = prefs(context).getInt(KEY_THEME, -1);
        }
        return themeMode;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
