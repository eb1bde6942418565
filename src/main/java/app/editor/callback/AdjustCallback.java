/*
 * Callback for a value adjustment: start and stop, reset and apply, drag begin and end, and reads
 * of the current and maximum value.
 */
package app.editor.callback;

public interface AdjustCallback {
    void onStart();

    void onStop();

    void onReset();

    void onApply();

    float getValue();

    void onDragStart();

    float getMaxValue();

    void onDragEnd();
}
