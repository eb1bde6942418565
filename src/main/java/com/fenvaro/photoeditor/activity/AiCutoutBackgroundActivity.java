/*
 * Opens an AI cutout dialog fragment in three cases: loading a source image, adding a new cutout,
 * and reopening the cutout stored on a sticker element. Each case builds an argument bundle with
 * save type 3 and an isUri flag, shows the dialog, and then hands it the source image and a
 * listener. The listener callbacks pass the resulting file path, bitmap and CutoutParameter to
 * superclass methods. The saveInProgress and hideBackgroundEdge flags, which are not declared in
 * this class, are cleared or set in those callbacks. openEditedCutout sets saveInProgress so that
 * a second edit dialog cannot open while one is pending. onCreate also compares the system night
 * mode with the stored theme before the editor is used.
 */
package com.fenvaro.photoeditor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.sticker.StickerElement;

import com.fenvaro.aicutoutlib.AiCutout2DialogFragment;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutoutbackgroud.activity.CutoutEditorBaseActivity;

import nightmode.NightModeController;

import photoeditor.plus.nuts.R;

import theme.ThemePreferences;

public class AiCutoutBackgroundActivity extends CutoutEditorBaseActivity {

    /**
     * Opens a fresh cutout dialog on the imagePath field; the stickerElement argument is not read.
     */
    @Override
    public void openNewCutout(StickerElement stickerElement) {
        AiCutout2DialogFragment dialog = new AiCutout2DialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SaveType", 3);
        bundle.putBoolean("isUri", false);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "NewAiCutout2DialogFragment");
        // show() only schedules the fragment transaction, so the path and listener set right after
        // it are already on the instance when the dialog builds its content.
        dialog.setImagePath(imagePath);
        dialog.setListener(new AiCutout2DialogFragment.CutoutListener() {
            @Override
            public void onSaveMaskWithParameter(@Nullable Bitmap mask, @Nullable Bitmap bitmap, CutoutParameter parameter) {

            }

            @Override
            public void onSaveResult(@Nullable Bitmap bitmap, String filePath, CutoutParameter parameter) {
                // Both flags are cleared before the empty-result check, so a save that yields no
                // file or no bitmap still leaves the editor unblocked.
                saveInProgress = false;
                // The plain save result clears hideBackgroundEdge, while onSaveWithParameter sets
                // it to true before applying its result.
                hideBackgroundEdge = false;
                if (TextUtils.isEmpty(filePath) || bitmap == null) {
                    return;
                }
                // Only reached when both a non-empty path and a bitmap came back.
                updateCutoutParameter(parameter, filePath, bitmap);
            }

            @Override
            public void onSaveResultAlt(@Nullable Bitmap bitmap, String filePath, CutoutParameter parameter) {

            }

            @Override
            public void onSaveWithParameter(@Nullable Bitmap bitmap, String filePath, CutoutParameter parameter) {
                saveInProgress = false;
                hideBackgroundEdge = true;
                if (TextUtils.isEmpty(filePath) || bitmap == null) {
                    return;
                }
                applyCutoutEdit(parameter, filePath, bitmap);
            }

            @Override
            public void onDismiss() {
                // Closing the dialog without saving also releases saveInProgress, so a later open
                // is not refused.
                saveInProgress = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the resources and configuration read by initEditor are
        // available.
        initEditor();
    }


    /**
     * The dialog gets the imagePath argument, not the field, and also gets the
     * key_change_bar_color flag; none of these callbacks touch saveInProgress.
     */
    @Override
    public void loadImagePath(String imagePath) {
        AiCutout2DialogFragment dialog = new AiCutout2DialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SaveType", 3);
        bundle.putBoolean("isUri", false);
        bundle.putBoolean("key_change_bar_color", true);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "AiCutoutDialogFragment");
        dialog.setImagePath(imagePath);
        dialog.setListener(new AiCutout2DialogFragment.CutoutListener() {
            @Override
            public void onSaveMaskWithParameter(@Nullable Bitmap mask, @Nullable Bitmap bitmap, CutoutParameter parameter) {

            }

            @Override
            public void onSaveResult(@Nullable Bitmap bitmap, String filePath, CutoutParameter parameter) {
                // Only the path is checked here; the bitmap may be null when setCutoutFromPath
                // runs.
                if (!TextUtils.isEmpty(filePath)) {
                    Toast.makeText(AiCutoutBackgroundActivity.this, getResources().getText(R.string.fenvaro_saved), Toast.LENGTH_SHORT).show();
                    setCutoutFromPath(parameter, filePath);
                }
            }

            @Override
            public void onSaveResultAlt(@Nullable Bitmap bitmap, String filePath, CutoutParameter parameter) {

            }

            @Override
            public void onSaveWithParameter(@Nullable Bitmap bitmap, String filePath, CutoutParameter parameter) {
                // The template path shows the "saving" text, while onSaveResult shows the "saved"
                // text before handing off.
                if (!TextUtils.isEmpty(filePath)) {
                    Toast.makeText(AiCutoutBackgroundActivity.this, getResources().getText(R.string.saving), Toast.LENGTH_SHORT).show();
                    setCutoutFromTemplate(parameter, filePath);
                }
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    // Applies the current system night mode when it differs from the stored one
    public void initEditor() {
        // Masking uiMode leaves only the night bits, so the value is UI_MODE_NIGHT_YES,
        // UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // On a mismatch the background is not shown on start and themeChanged marks the theme
        // switch for the base editor.
        if (currentNightMode != ThemePreferences.getNightMode()) {
            showBackgroundOnStart = false;
            themeChanged = true;
        }
        // Runs whether or not the modes matched, so the controller always ends up holding the
        // current system mode.
        NightModeController.INSTANCE.setNightMode(currentNightMode);
    }

    @Override
    public void prepareResult() {
        // Starts the home screen without finishing this activity.
        startActivity(new Intent(this, HomeActivity.class));
    }

    @Override
    public void openEditedCutout(StickerElement stickerElement) {
        CutoutParameter parameter = stickerElement.getCutoutParameter();
        // Nothing opens when the sticker carries no parameter or another edit dialog is still
        // pending.
        if (parameter != null && !saveInProgress) {
            saveInProgress = true;
            AiCutout2DialogFragment dialog = new AiCutout2DialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("SaveType", 3);
            // A background-removal cutout keeps its source as a URI string in the title, so isUri
            // and the source setter below both follow isRemoveBackground.
            bundle.putBoolean("isUri", parameter.isRemoveBackground());
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "NewAiCutout2DialogFragment");
            if (parameter.isRemoveBackground()) {
                dialog.setImageUri(Uri.parse(parameter.getTitle()));
            } else {
                dialog.setImagePath(parameter.getTitle());
            }
            // The stored parameter is given to the dialog so it reopens with the earlier cutout
            // settings.
            dialog.setCutoutParameter(stickerElement.getCutoutParameter());
            dialog.setListener(new AiCutout2DialogFragment.CutoutListener() {
                @Override
                public void onSaveMaskWithParameter(@Nullable Bitmap mask, @Nullable Bitmap bitmap, CutoutParameter parameter) {

                }

                @Override
                public void onSaveResult(@Nullable Bitmap bitmap, String filePath, CutoutParameter parameter) {
                    saveInProgress = false;
                    hideBackgroundEdge = false;
                    if (TextUtils.isEmpty(filePath) || bitmap == null) {
                        return;
                    }
                    // Updates the existing layer rather than adding one, unlike the same callback
                    // in openNewCutout.
                    updateCutoutLayer(parameter, filePath, bitmap);
                }

                @Override
                public void onSaveResultAlt(@Nullable Bitmap bitmap, String filePath, CutoutParameter parameter) {

                }

                @Override
                public void onSaveWithParameter(@Nullable Bitmap bitmap, String filePath, CutoutParameter parameter) {
                    // Forwards the raw callback values without a null check; saveInProgress is not
                    // changed here, and onDismiss clears it.
                    applyCutoutResult(bitmap, filePath, parameter);
                }

                @Override
                public void onDismiss() {
                    saveInProgress = false;
                }
            });
        }
    }
}
