/*
 * Takes finished cutouts and opens the background editor for them. startCutout, saveCutout and
 * previewCutout call launchEditor only when an image path is present, and only saveCutout passes
 * the listener and asks for its background options. launchEditor shows a saved toast, stores the
 * cutout parameter in CutoutUtils and sets the dark theme before it starts the editor.
 * cancelCutout registers this object with CutoutCallbackHolder.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import app.cutout.callback.CutoutCallback;
import app.cutout.callback.CutoutCallbackHolder;
import app.cutout.listener.CutoutListener;
import app.image2.CutoutUtils;
import app.theme.ThemeUtil;

import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.photoeditor.activity.AiCutoutBackgroundActivity;

import photoeditor.plus.nuts.R;

public class CutoutLauncher implements CutoutCallback {

    private void launchEditor(Activity activity, String imagePath, CutoutParameter parameter,
            boolean shouldShowPostCutoutRules, CutoutListener listener) {
        Toast.makeText(activity, activity.getResources().getText(R.string.fenvaro_saved), Toast.LENGTH_SHORT).show();
        // The parameter is stored in CutoutUtils instead of the intent, and it is set before
        // startActivity so it is already in place when the editor opens.
        CutoutUtils.setParameter(parameter);
        ThemeUtil.setTheme("Dark");
        Intent intent = new Intent(activity, AiCutoutBackgroundActivity.class);
        intent.putExtra("imagePath", imagePath);

        // This branch needs both the flag and a non-null listener. If either is missing, the
        // editor opens with defaults: edges shown, the background panel visible and a default
        // background set.
        if (shouldShowPostCutoutRules && listener != null) {
            intent.putExtra("key_background_hide_edge", listener.isHideEdge());
            intent.putExtra("key_shop_fileName", listener.getShopFileName());
            intent.putExtra("key_background_title", listener.getBackgroundTitle());
            intent.putExtra("key_is_show_background_fragment", listener.isShowBackgroundFragment());
            intent.putExtra("key_stencil_background_position", listener.getStencilPosition());
            intent.putExtra("key_background_default_set_background", listener.isDefaultSetBackground());
            intent.putExtra("key_background_radio", listener.getBackgroundRadio());

            // The for-result branch uses request code 5 and then finishes the caller, unless the
            // caller is already finishing or destroyed. The plain branch leaves the caller open.
            if (listener.isStartForResult()) {
                activity.startActivityForResult(intent, 5);
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.finish();
                }
            } else {
                activity.startActivity(intent);
            }
        } else {
            intent.putExtra("key_background_hide_edge", false);
            intent.putExtra("key_is_show_background_fragment", true);
            intent.putExtra("key_background_default_set_background", true);
            activity.startActivity(intent);
        }
    }

    @Override
    public void startCutout(Activity activity, Bitmap bitmap, Bitmap mask, String imagePath,
            CutoutParameter parameter, CutoutListener listener) {
        // A null path starts nothing. The bitmaps and the listener are not passed on from here.
        if (imagePath != null) {
            launchEditor(activity, imagePath, parameter, false, null);
        }
    }

    @Override
    public void saveCutout(Activity activity, Bitmap bitmap, String imagePath, CutoutParameter parameter, CutoutListener listener) {
        if (imagePath != null) {
            launchEditor(activity, imagePath, parameter, true, listener);
        }
    }

    @Override
    public void previewCutout(Activity activity, Bitmap bitmap, String imagePath, CutoutParameter parameter) {
        if (imagePath != null) {
            launchEditor(activity, imagePath, parameter, false, null);
        }
    }

    @Override
    public void cancelCutout() {
        CutoutCallbackHolder.setCallback(this);
    }
}
