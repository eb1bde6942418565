/*
 * Opens an external video editor for a video, or shows a themed dialog offering to install the
 * editor from the app store. openVideoEditor first checks that the editor package is installed and
 * then fires an implicit action intent. If the package is missing or starting the activity throws,
 * it falls back to the install dialog. The dialog's install button dismisses it and opens the
 * store page, and cancel only dismisses it.
 */
package a7;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.fenvaro.photos.gallery.simple.Styles;

import app.ui.util.NightModeManager;

import app.dialog.CenterDialog;

import s6.IdResources;
import s6.LayoutResources;

import ye.AppStoreUtils;

public class MovieEditLauncher {
    /**
     * uri travels in the intent's videoPath extra, while videoPath itself only reaches the install
     * dialog and from there the store call.
     */
    public static void openVideoEditor(Context context, String uri, String videoPath) {
        if (isEditorInstalled(context)) {
            Intent intent = new Intent();
            intent.setAction("com.fenvaro.videoeditor.action.MOVIE_EDIT");
            intent.putExtra("videoPath", uri);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                showInstallDialog(context, videoPath);
            }
        } else {
            showInstallDialog(context, videoPath);
        }
    }

    private static boolean isEditorInstalled(Context context){
        return AppStoreUtils.isInstalled(context, "videoeditor.effect.videomaker");
    }

    private static void showInstallDialog(Context context, String result) {
        NightModeManager manager = NightModeManager.Companion.getInstance(context);
        int themeId = manager.isNightMode() ? Styles.darkTheme : Styles.lightTheme;
        Context wrapper = new ContextThemeWrapper(context, themeId);
        // The inflater is cloned onto the theme wrapper so the layout gets night or day styling,
        // while the dialog itself is built on the original context.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater
                .cloneInContext(wrapper)
                .inflate(LayoutResources.dialogInstallEditor, null, false);
        final Dialog centerDialog = new CenterDialog(context);
        view.findViewById(IdResources.btnInstall).setOnClickListener((v) -> {
            onInstallClicked(centerDialog, context, result, v);
        });
        view.findViewById(IdResources.btnCancel).setOnClickListener((v) -> {
            onCancelClicked(centerDialog, v);
        });
        centerDialog.setContentView(view);
        // Touching outside does not dismiss, so the user must press install or cancel.
        centerDialog.setCanceledOnTouchOutside(false);
        centerDialog.show();
    }

    private static void onInstallClicked(Dialog dialog, Context context, String result, View v) {
        dialog.dismiss();
        AppStoreUtils.openStore(context, "videoeditor.effect.videomaker", result);
    }

    private static void onCancelClicked(Dialog dialog, View v) {
        dialog.dismiss();
    }
}
