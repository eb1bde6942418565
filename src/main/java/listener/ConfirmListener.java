package listener;

/**
 * Called when the user confirms a ConfirmDialog.
 */
public interface ConfirmListener {
    void onConfirm();

    /** Confirmed with the dialog's check box in this state; plain dialogs have none. */
    default void onConfirmChecked(boolean checked) {
        onConfirm();
    }
}
