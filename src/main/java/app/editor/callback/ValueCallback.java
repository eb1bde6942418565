/*
 * Value callback separating live changes from a committed final value.
 */
package app.editor.callback;

public interface ValueCallback {
    void onValueChanged(int value);

    void onValueCommitted(int value);
}
