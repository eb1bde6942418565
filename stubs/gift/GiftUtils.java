package gift;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the promotion library's gift helper: nothing has been bought from it, the gift is
 * restricted everywhere (there are no promoted apps) and shows nothing.
 */
public class GiftUtils {
    public static boolean isPurchased() {
        return false;
    }

    public static boolean isRestricted(Context context) {
        return true;
    }

    public static boolean isGiftEnabled(Context context) {
        return !isRestricted(context);
    }

    public static void showGift(Activity activity, View view) {
    }
}
