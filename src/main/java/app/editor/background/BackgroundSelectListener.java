/*
 * Callback that is handed the BackgroundItem that was selected.
 */
package app.editor.background;

public interface BackgroundSelectListener {
    void onBackgroundSelected(BackgroundItem item);
}
