package ads;

/**
 * Stand-in for the ad SDK's interstitial callback: called when the ad (or its absence) is done.
 */
public interface AdCallback {
    void onComplete();
}
