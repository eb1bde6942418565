package app.editing;

import android.app.Activity;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.fenvaro.lib.photos.editor.EditorConfig;

import java.util.ArrayList;

import app.ui.util.PermissionHelper;

/**
 * Opens the photo editor for the app's hooks: the pictures with the editor type and the request
 * code the result comes back with; and the media permission the editor needs.
 */
public class EditorLauncher {

    public static void openEditor(Activity activity, ArrayList<Uri> uris, String editorType,
                                  int requestCode, boolean showSetting) {
        EditorConfig.EditorBuilder builder = new EditorConfig.EditorBuilder(activity);
        builder.setImageUris(uris);
        builder.setEditorType(editorType);
        builder.setRequestCode(requestCode);
        builder.setShowSetting(showSetting);
        builder.build().launch();
    }

    public static boolean needsPermission(Activity activity) {
        return !PermissionHelper.hasMediaPermissions(activity);
    }

    public static void requestPermission(Activity activity) {
        PermissionHelper.INSTANCE.requestMediaPermissions(activity);
    }

    /**
     * The editor style chosen in the settings ("key_editor_style", "white" until one is chosen).
     */
    public static String getEditorStyle(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("key_editor_style", "white");
    }
}
