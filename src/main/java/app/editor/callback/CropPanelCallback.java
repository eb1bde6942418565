/*
 * Panel callback: show, hide, confirm, cancel, plus a progress value, its maximum and progress
 * start and end notifications.
 */
package app.editor.callback;

public interface CropPanelCallback {
    void onShow();

    void onHide();

    void onConfirm();

    void onCancel();

    float getProgress();

    void onProgressStart();

    float getMaxProgress();

    void onProgressEnd();
}
