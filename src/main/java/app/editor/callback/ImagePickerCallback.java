/*
 * Callback for image picking: a chosen index or a picked Uri.
 */
package app.editor.callback;

import android.net.Uri;

public interface ImagePickerCallback {
    void onPickIndex(int index);

    void onImagePicked(Uri uri);
}
