/*
 * Callback for an index selection, plus clearing that selection.
 */
package app.editor.callback;

public interface IndexCallback {
    void onClear();

    void onIndexSelected(int index);
}
