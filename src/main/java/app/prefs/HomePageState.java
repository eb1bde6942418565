package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvaro.photos.gallery.GalleryConfig;

/**
 * The gallery's saved state, one per process. The night mode (-1 follow the system, 0 day,
 * 1 night) is the gallery theme that GalleryConfig keeps, so the settings choice and the gallery
 * agree.
 */
public class HomePageState {
    private static final String PREFS = "home_page_state";
    private static final String KEY_DB_UPGRADED = "db_upgraded";
    private static final String KEY_PERMISSION_REQUESTED = "permission_requested";

    private static HomePageState instance;

    private final Context context;

    private HomePageState(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized HomePageState getInstance(Context context) {
        if (instance == null) {
            instance = new HomePageState(context);
        }
        return instance;
    }

    public int getNightMode() {
        return GalleryConfig.getThemeMode(context);
    }

    public void setNightMode(int nightMode) {
        GalleryConfig.setTheme(context, nightMode);
    }

    /**
     * Set when the media database was upgraded from its first version.
     */
    public void setFlag(boolean upgraded) {
        prefs().edit().putBoolean(KEY_DB_UPGRADED, upgraded).apply();
    }

    /**
     * Whether the media permissions were asked for before.
     */
    public boolean hasRequestedPermission() {
        return prefs().getBoolean(KEY_PERMISSION_REQUESTED, false);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
