package util;

import android.content.Context;
import android.os.SystemClock;

import app.image2.CutoutUtils;
import app.ui.util.UiUtils;

/**
 * Screen-density conversions, a click guard and small device queries shared by the editor, shop
 * and cutout screens (imported elsewhere as utils, common, w3, app.util, app.utils and app.ui
 * DensityUtils: this is the one class).
 */
public class DensityUtils {
    // -1 until the first allowed click
    private static long lastClickTime = -1;

    // dp to whole pixels, rounded to nearest.
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    // True when at least interval ms passed since the last allowed click; that click is then
    // remembered.
    public static boolean isClickAllowed(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < interval) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        return CutoutUtils.isNetworkAvailable(context);
    }

    public static int getStatusBarHeight(Context context) {
        return UiUtils.INSTANCE.getStatusBarHeight(context);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
