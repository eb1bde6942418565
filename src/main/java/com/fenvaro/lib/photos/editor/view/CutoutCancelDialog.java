/*
 * Builds one AlertDialog in the constructor and wraps it, so show, dismiss and isShowing act on
 * that same instance for the life of this object.
 */
package com.fenvaro.lib.photos.editor.view;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.editor.callback.EditorController;
import photoeditor.plus.nuts.R;

/**
 * Asks whether to leave the cutout editor and drop the cutout; confirming runs the confirm
 * listener. The white style uses the light dialog theme.
 */
public class CutoutCancelDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private final AlertDialog dialog;
    private OnConfirmListener confirmListener;

    public CutoutCancelDialog(Activity activity, EditorController.BackgroundMode style) {
        // The theme is chosen once here, and any style but WHITE gets the dark dialog theme;
        // Cancel has no listener, so it only closes the dialog.
        dialog = new AlertDialog.Builder(activity, style == EditorController.BackgroundMode.WHITE
                ? androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert
                : androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert)
                .setMessage(R.string.editor_cutout_cancel_message)
                .setPositiveButton(R.string.editor_cutout_cancel_confirm, (DialogInterface d, int which) -> {
                    // The listener is read at click time, so setOnConfirmListener can be called
                    // after construction, even after show.
                    if (confirmListener != null) confirmListener.onConfirm();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
