package listener;

/**
 * Called when the user confirms a ConfirmDialog.
 */
public interface ConfirmListener {
    void onConfirm();
}
