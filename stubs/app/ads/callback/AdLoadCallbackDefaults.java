package app.ads.callback;

/**
 * STAND-IN for the ad library's default answers of AdLoadCallback (the ad SDK can't be had here):
 * nothing to do when an ad starts, and always load.
 */
public final class AdLoadCallbackDefaults {
    public static void onAdStarted(AdLoadCallback callback) {
    }

    public static boolean shouldLoad(AdLoadCallback callback) {
        return true;
    }
}
