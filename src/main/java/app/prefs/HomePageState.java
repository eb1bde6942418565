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
    private static final String KEY_PAGE = "page";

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

    /**
     * Recorded when the user denied the media permissions after being asked; from then on a
     * denial with no rationale counts as permanent.
     */
    public void setPermissionDenied(boolean denied) {
        prefs().edit().putBoolean(KEY_PERMISSION_REQUESTED, denied).apply();
    }

    /** The page a gallery screen starts on when none was kept. */
    public int defaultPage() {
        return 0;
    }

    /** The page a gallery screen was last on. */
    public int getPage() {
        return prefs().getInt(KEY_PAGE, defaultPage());
    }

    public void setPage(int page) {
        prefs().edit().putInt(KEY_PAGE, page).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
