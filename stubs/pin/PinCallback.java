package pin;

/**
 * Stand-in for the PIN-view library's callback: the PIN was entered correctly (or set).
 */
public interface PinCallback {
    void onPinSuccess();
}
