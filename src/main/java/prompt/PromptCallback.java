package prompt;

/**
 * Called when a prompt (such as the ad shown before leaving a screen) is done and the action may go on.
 */
public interface PromptCallback {
    void onAccepted();
}
