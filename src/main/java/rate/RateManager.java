package rate;

import android.app.Activity;

import promo.AppUtils;

/**
 * Asks the user to rate the app by opening its page in the store.
 */
public class RateManager {

    public static void rateApp(Activity activity) {
        AppUtils.openStorePage(activity);
    }
}
