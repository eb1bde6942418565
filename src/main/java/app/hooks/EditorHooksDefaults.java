package app.hooks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.lang.ref.WeakReference;

/**
 * The answers of the EditorHooks an app leaves as they are: a media item the gallery opens and
 * the host's creation and restore need nothing more, the editor is enabled and available, and
 * there is no editor intent or output uri of the app's own.
 */
public final class EditorHooksDefaults {

    public static void handleMediaItem(EditorHooks hooks, Context context, MediaItem item) {
    }

    public static Intent createEditorIntent(EditorHooks hooks, Context context, String path, String modelType) {
        return null;
    }

    public static void onHostCreate(EditorHooks hooks, WeakReference host, Bundle savedInstanceState) {
    }

    public static void onHostRestore(EditorHooks hooks, WeakReference host, Bundle savedInstanceState) {
    }

    public static boolean isEnabled(EditorHooks hooks, Context context) {
        return true;
    }

    public static Uri getOutputUri(EditorHooks hooks, Fragment f, Context c, String name, int outputType) {
        return null;
    }

    public static boolean isEditorAvailable(EditorHooks hooks, Context context) {
        return true;
    }
}
