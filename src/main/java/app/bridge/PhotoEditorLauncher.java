/*
 * Sends the app's picker and editor requests to the gallery and the photo editor. Picks go to
 * SimpleGallery from either the activity or the fragment. Returned selections feed EditorBuilder
 * settings that launch the editor, for many URIs or for one. showCutoutDialog opens a cutout
 * dialog and keeps it in dialogFragment so that dismissDialog can close it later, and the dialog's
 * listener hands saved cutouts back to a PhotoEditorActivity host.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.editor.ResultHandler;

import com.fenvaro.aicutoutlib.AiCutout2DialogFragment;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.lib.photos.editor.EditorConfig.EditorBuilder;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photoeditor.activity.HomeActivity;
import com.fenvaro.photos.gallery.simple.SimpleGallery;

import java.util.ArrayList;

public class PhotoEditorLauncher implements ResultHandler {

    /**
     * Holds the latest dialog from showCutoutDialog. It is null until the first call and is
     * replaced on each call, so dismissDialog closes only the most recent dialog.
     */
    private AiCutout2DialogFragment dialogFragment;

    @Override
    public void pickImage(Activity activity, Fragment fragment, int maxCount, int requestCode) {
        // The option arguments are the same in both branches, and only the object that starts the
        // picker differs.
        if (fragment == null) {
            SimpleGallery.launchSelectWithOptions(activity, requestCode, 2, 1, maxCount, false, true);
        } else {
            SimpleGallery.launchSelectFromFragment(fragment, requestCode, 2, 1, maxCount, false, true);
        }
    }

    @Override
    public void editImages(Activity activity, ArrayList<Uri> uris, int index, String mediaType, int flag) {
        EditorBuilder builder = new EditorBuilder(activity);
        builder.setImageUris(uris);
        builder.setEditorType(mediaType);
        builder.setEditorStyle(EditorConfig.getStyle());
        builder.setFollowSystem(EditorConfig.getDebug());
        builder.setGoBeauty(false);
        builder.setDomestic(false);
        builder.setUseCutoutLib(true);
        builder.setNewMultiple(true);
        builder.setShowSetting(false);
        builder.build().launch();

        // The editor is launched before the caller finishes. The guard skips finish when the
        // caller is already finishing or destroyed.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void selectImage(Activity activity, String mediaType, int index, int requestCode) {
        // The "free" media type passes the values 2 and 9 where other types pass index twice. For
        // example, index 3 passes 3 and 3.
        if ("free".equals(mediaType)) {
            SimpleGallery.launchSelectWithOptions(activity, requestCode, 2, 2, 9, false, true);
        } else {
            SimpleGallery.launchSelectWithOptions(activity, requestCode, 2, index, index, false, true);
        }
    }

    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void openHome(Context context, Uri uri, boolean isFinish) {
        // HomeActivity starts only when isFinish is true and a context is present. Otherwise the
        // call does nothing.
        if (isFinish && context != null) {
            Intent intent = new Intent(context, HomeActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void dismissDialog() {
        // Does nothing before the first showCutoutDialog call. dismissAllowingStateLoss also works
        // after the host has saved its instance state, where dismiss would throw.
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void showCutoutDialog(AppCompatActivity activity, Bitmap bitmap, String imagePath) {
        dialogFragment = new AiCutout2DialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SaveType", 3);
        bundle.putBoolean("key_dismiss_cutout", false);
        bundle.putBoolean("key_change_bar_color", true);
        dialogFragment.setArguments(bundle);
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // show only commits a fragment transaction, which runs later on the main thread, so the
        // setters below run before that transaction executes.
        dialogFragment.show(supportFragmentManager, "AiCutoutDialogFragment");
        // The dialog reads the picture from its path.
        dialogFragment.setImagePath(imagePath);
        dialogFragment.setListener(new AiCutout2DialogFragment.CutoutListener() {
            @Override
            public void onSaveResult(Bitmap resultBitmap, String imagePath, CutoutParameter parameter) {
                // A saved cutout is passed on only when the host is a PhotoEditorActivity. In any
                // other activity the result is dropped.
                if (activity instanceof PhotoEditorActivity) {
                    ((PhotoEditorActivity) activity).addCutout(imagePath, parameter);
                }
            }

            // onSaveResultAlt, onSaveMaskWithParameter and onDismiss ignore their events.
            @Override
            public void onSaveResultAlt(Bitmap resultBitmap, String imagePath, CutoutParameter parameter) {
            }

            @Override
            public void onSaveWithParameter(Bitmap resultBitmap, String imagePath, CutoutParameter parameter) {
                if (activity instanceof PhotoEditorActivity) {
                    ((PhotoEditorActivity) activity).addCutout(imagePath, parameter);
                }
            }

            @Override
            public void onSaveMaskWithParameter(Bitmap resultBitmap, Bitmap maskBitmap, CutoutParameter cutoutParameter) {
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    @Override
    public void handleEditorResult(Activity activity, int requestCode, int resultCode, Intent data, String appId, String imageDirPath, String videoDirPath) {
        // Every selected URI goes to the editor. requestCode is passed on as the select position
        // and videoDirPath as the select path.
        ArrayList<Uri> uris = SimpleGallery.getSelectedUris(data);
        EditorBuilder builder = new EditorBuilder(activity);
        builder.setImageUris(uris);
        builder.setEditorType(appId);
        builder.setEditorStyle("default");
        builder.setRequestCode(0x11);
        builder.setShowStyle(true);
        builder.setSelectPosition(requestCode);
        builder.setSelectPath(videoDirPath);
        builder.setNewMultiple(true);
        builder.setShowSetting(false);
        builder.setFunctionType("photoEditor");
        builder.build().launch();
    }

    @Override
    public void editSingleImage(Activity activity, Intent data, String appId) {
        ArrayList<Uri> clipDataUris = SimpleGallery.getSelectedUris(data);
        // With no selected URI nothing opens. With several, only the first is edited, as a single
        // image.
        if (!clipDataUris.isEmpty()) {
            Uri uri = clipDataUris.get(0);
            EditorBuilder builder = new EditorBuilder(activity);
            builder.setEditorType("single");
            builder.setImageUri(uri);
            builder.setStickerGroupName(appId);
            builder.setUseCutoutLib(true);
            builder.setShowSetting(false);
            builder.build().launch();
        }
    }

    @Override
    public int getResultCode() {
        return 0;
    }
}
