package app.editor;

import android.app.Activity;
import android.content.Intent;

/**
 * The editor's side of the shop hand-off: picks the photos to use a shop item with (as many as
 * the item's collage holds, 2 to 9 for a free background), then opens the editor on them.
 */
public interface ResultHandler {
    void selectImage(Activity activity, String mediaType, int index, int requestCode);

    void handleEditorResult(Activity activity, int requestCode, int resultCode, Intent data, String appId, String imageDirPath, String videoDirPath);
}
