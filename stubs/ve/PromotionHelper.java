package ve;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.ui.util.PermissionCallback;

/**
 * STAND-IN for the promotion library's helper on the gallery home (its permissions for
 * notifications of promoted apps, its gift menu, its start-up): it needs no permission and
 * answers at once with none missing, hides the gift and starts nothing.
 */
public class PromotionHelper {

    public static void requestPermissions(Activity activity, PermissionCallback callback) {
        callback.onPermissionsResult(new ArrayList<>());
    }

    public static boolean shouldHideGift(Context context) {
        return true;
    }

    public static void handleDeniedPermissions(List<PermissionItem> items) {
    }

    public static void initialize(Activity activity) {
    }
}
