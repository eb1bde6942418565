package adcallback;

/**
 * Called after the ad gate: onProceed when the gated action may run, onSkip when it must not.
 */
public interface AdCallback {
    void onProceed();

    void onSkip();
}
