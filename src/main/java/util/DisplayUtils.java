package util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Screen helpers: light or dark system-bar content, and the height of the bottom system inset.
 */
public class DisplayUtils {

    /** Dark icons on light bars when light is true, light icons otherwise; other flags are kept. */
    public static void setLightSystemBars(Activity activity, boolean light) {
        View decorView = activity.getWindow().getDecorView();
        int bits = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bits |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        int flags = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(light ? flags | bits : flags & ~bits);
    }

    public static int getBottomInset(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? 0 : insets.getSystemWindowInsetBottom();
    }
}
