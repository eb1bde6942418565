package k6;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import util.DensityUtils;

/**
 * The shop screens' shared settings and extra keys: the theme name the home screen chose
 * ("default" dark or "white") and whether it follows the system's night mode, kept for the
 * running process, plus the window styling the shop activities share.
 */
public class ShopPrefs {
    public static final String KEY_IS_PREMIUM = "key_is_premium";
    public static final String KEY_IS_FIRST_LOAD = "key_is_first_load";
    public static final String KEY_ITEM_ID = "key_item_id";
    public static final String KEY_SHOP_TYPE = "key_shop_type";
    public static final String KEY_STYLE_TYPE = "key_shop_style_type";
    public static final String KEY_COLLAGE_TYPE = "key_collage_type";
    public static final String KEY_POSITION = "key_shop_position";
    public static final String KEY_SHOP_KEY = "key_shop_key";
    public static final String KEY_REQUEST_CODE = "key_shop_request_code";
    public static final String KEY_FROM_OTHER = "key_from_other";
    public static final String KEY_RETURN_RESULT = "key_return_result";
    public static final String KEY_SHOW_ALL = "key_show_all";
    public static final String KEY_KEEP_STYLE = "key_keep_style";
    public static final String KEY_IMMERSIVE = "key_immersive";
    public static final String GRID_MODE_KEY = "key_grid_mode";

    private static volatile boolean followSystem = false;
    private static volatile String theme = "default";

    /**
     * True when the app's theme follows the system (the gallery's theme mode -1); the shop
     * screens then pick "default" at night and "white" by day.
     */
    public static void setDarkTheme(boolean follow) {
        followSystem = follow;
    }

    public static boolean isFollowSystem() {
        return followSystem;
    }

    public static void setBackgroundType(String themeName) {
        theme = themeName;
    }

    public static String getTheme() {
        return theme;
    }

    /**
     * Lets the content run under a status bar of the given colour; callers pad the content by the
     * status bar height themselves.
     */
    public static void applySystemBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtils.getStatusBarHeight(context);
    }

    /**
     * Moves the content below a status bar it runs under: the top padding becomes height.
     */
    public static void applyTopPadding(View view, int height) {
        view.setPadding(view.getPaddingLeft(), height, view.getPaddingRight(), view.getPaddingBottom());
    }
}
