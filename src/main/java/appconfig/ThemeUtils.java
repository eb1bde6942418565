package appconfig;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

/**
 * Reads the theme choice the settings screen saves in the default preferences ("follow_theme",
 * "key_editor_style") and whether the system is in night mode.
 */
public class ThemeUtils {

    public static boolean isSystemDark(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isFollowTheme(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("follow_theme", true);
    }

    public static String getEditorStyle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_editor_style", "white");
    }
}
