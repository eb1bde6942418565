package ads;

/**
 * Stand-in for the ad SDK's callback of a shown interstitial: the ad appeared, the ad was closed.
 */
public interface AdDisplayCallback {
    void onAdShown();

    void onAdClosed();
}
