/*
 * Argument-free callbacks for start, stop and close.
 */
package app.ui.listener;

public interface StateListener {
    void onStart();
    void onStop();
    void onClose();
}
