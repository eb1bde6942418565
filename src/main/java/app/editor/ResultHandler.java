package app.editor;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * The editor's side of the shop hand-off: picks the photos to use a shop item with, then opens
 * the editor on them.
 */
public interface ResultHandler {
    void pickImage(Activity activity, Fragment fragment, int maxCount, int requestCode);

    void handleEditorResult(Activity activity, int requestCode, int resultCode, Intent data, String appId, String imageDirPath, String videoDirPath);
}
