/*
 * Reports a new visibility value as an int.
 */
package app.editor.callback;

public interface VisibilityCallback {
    void onVisibilityChanged(int visibility);
}
