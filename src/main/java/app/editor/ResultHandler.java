package app.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The editor's side of the shop hand-off: picks the photos to use a shop item with (as many as
 * the item's collage holds, 2 to 9 for a free background), then opens the editor on them. The
 * photo editor also reaches its host app through it: the AI cutout dialog and going home.
 */
public interface ResultHandler {
    void pickImage(Activity activity, Fragment fragment, int maxCount, int requestCode);

    void selectImage(Activity activity, String mediaType, int index, int requestCode);

    void editImages(Activity activity, ArrayList<Uri> uris, int index, String mediaType, int flag);

    void onAttach(Context context);

    void openHome(Context context, Uri uri, boolean isFinish);

    void dismissDialog();

    void showCutoutDialog(AppCompatActivity activity, Bitmap bitmap, String imagePath);

    void handleEditorResult(Activity activity, int requestCode, int resultCode, Intent data, String appId, String imageDirPath, String videoDirPath);

    void editSingleImage(Activity activity, Intent data, String appId);

    int getResultCode();
}
