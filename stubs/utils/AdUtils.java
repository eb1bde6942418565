package utils;

import android.app.Activity;

import ads.AdCallback;

/**
 * Stand-in for the ad library's interstitials: no ad network is reachable, so no ad is shown and
 * the callback runs at once.
 */
public class AdUtils {

    /** Returns true when it has taken over and called (or will call) the callback. */
    public static boolean showInterstitial(Activity activity, AdCallback callback) {
        callback.onComplete();
        return true;
    }
}
