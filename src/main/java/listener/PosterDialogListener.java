package listener;

/**
 * Implemented by the shop activities; told when the shown shop page is dismissed.
 */
public interface PosterDialogListener {
    void onPosterDismissed();
}
