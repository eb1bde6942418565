/*
 * Minimal callback with only start and stop notifications.
 */
package app.editor.callback;

public interface SimpleCallback {
    void onStart();

    void onStop();
}
