/*
 * Panel callback with show, hide, confirm and cancel, plus progress value, maximum, and progress
 * start and end.
 */
package app.editor.callback;

public interface PanelCallback {
    void onShow();

    void onHide();

    void onConfirm();

    void onCancel();

    float getProgress();

    void onProgressStart();

    float getMaxProgress();

    void onProgressEnd();
}
