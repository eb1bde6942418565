package app.picker;

import android.app.Activity;

/**
 * Opens a picked picture where the user goes on working with it.
 */
public interface ImagePicker {
    void loadImage(Activity activity, String path, int requestCode);
}
