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
    private static final String KEY_PORTRAIT_SPAN = "portrait_span";
    private static final String KEY_LANDSCAPE_SPAN = "landscape_span";
    private static final String KEY_ALBUM_NAME = "album_name";
    private static final String KEY_COLUMN_COUNT = "column_count";
    private static final String KEY_TIMELINE_MODE = "timeline_mode";
    private static final String KEY_VIDEO_MUTED = "video_muted";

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

    public int getPortraitSpan(int defaultSpan) {
        return prefs().getInt(KEY_PORTRAIT_SPAN, defaultSpan);
    }

    public int getLandscapeSpan(int defaultSpan) {
        return prefs().getInt(KEY_LANDSCAPE_SPAN, defaultSpan);
    }

    /** The PIN of the private album, as the PIN view keeps it; null while none was set. */
    public String getPinCode() {
        return context.getSharedPreferences("pinview", Context.MODE_PRIVATE).getString("pin", null);
    }

    /** The album the gallery detail screen last showed. */
    public String getAlbumName() {
        return prefs().getString(KEY_ALBUM_NAME, null);
    }

    public void saveAlbumName(String albumName) {
        prefs().edit().putString(KEY_ALBUM_NAME, albumName).apply();
    }

    /** Whether the gallery is in its dark theme (night mode 1). */
    public boolean getDarkMode() {
        return getNightMode() == 1;
    }

    /** The column count of the photo timeline in portrait; 0 while the user never changed it. */
    public int getColumnCount() {
        return prefs().getInt(KEY_COLUMN_COUNT, 0);
    }

    public void setColumnCount(int columnCount) {
        prefs().edit().putInt(KEY_COLUMN_COUNT, columnCount).apply();
    }

    /** How the photo timeline groups its media (0 day, 1 month, 2 year). */
    public int getTimeLineMode(int defaultMode) {
        return prefs().getInt(KEY_TIMELINE_MODE, defaultMode);
    }

    /** Whether the camera album's videos play without sound. */
    public boolean isVideoMuted() {
        return prefs().getBoolean(KEY_VIDEO_MUTED, false);
    }

    public void setVideoMuted(boolean muted) {
        prefs().edit().putBoolean(KEY_VIDEO_MUTED, muted).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
