/*
 * Single-method callback that switches something on or off.
 */
package app.editor.callback;

public interface EnableCallback {
    void setEnabled(boolean enabled);
}
