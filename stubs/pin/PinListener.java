package pin;

/**
 * Stand-in for the PIN-view library's listener of a verified PIN.
 */
public interface PinListener {
    default void onPinVerified() {
    }
}
