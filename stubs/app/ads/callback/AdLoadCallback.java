package app.ads.callback;

import app.ads.model.SelectionItem;

/**
 * STAND-IN for the ad library's ad load callback (the ad SDK can't be had here): told when an ad
 * starts loading, asked whether to load, told when it failed or loaded.
 */
public interface AdLoadCallback {
    void onAdStarted();

    boolean shouldLoad();

    void onAdFailed(String message);

    void onAdLoaded(SelectionItem item);
}
