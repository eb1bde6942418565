package app.picker;

import android.content.Intent;

import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;

/**
 * The app's ImagePickerFactory: a picked picture goes to the AI cutout screen, as the home
 * screen's cutout button sends it.
 */
public final class ImagePickerProvider {
    private static final ImagePickerFactory FACTORY = () -> (activity, path, requestCode) -> {
        Intent intent = new Intent(activity, AiCutoutLibraryActivity.class);
        intent.putExtra("imagePath", path);
        intent.putExtra("SaveType", 3);
        intent.putExtra("isUri", false);
        intent.putExtra("key_style", true);
        activity.startActivityForResult(intent, requestCode);
    };

    public static ImagePickerFactory getFactory() {
        return FACTORY;
    }
}
