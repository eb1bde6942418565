package app.hooks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import entity.ImageItem2;
import proxy.EditorProxyProvider;

/**
 * The editor's hooks into the app: the gallery and the editor ask the app through them to open
 * the editors, for the sample stickers and whether an ad screen is showing. Set as the gallery's
 * proxy (EditorProxyProvider), a media item the gallery opens reaches handleMediaItem.
 * EditorHooksDefaults holds the answers of the hooks an app leaves as they are.
 */
public interface EditorHooks extends EditorProxyProvider.EditorProxy {

    void pickPostersFromUris(Activity activity, ArrayList<Uri> uris);

    void pickPosters(Activity activity, ArrayList<Uri> uris, ArrayList<String> paths,
                     ArrayList<String> mimeTypes, Bundle extras);

    void handleMediaItem(Context context, MediaItem item);

    void openLegacyEditor(Activity activity, Uri savedUri, String startPath, String videoPath, int imageCount);

    Intent createEditorIntent(Context context, String path, String modelType);

    void openSingleEditor(Activity activity, Uri imageUri, String editorType, int editRequestCode);

    void onHostCreate(WeakReference host, Bundle savedInstanceState);

    void onHostRestore(WeakReference host, Bundle savedInstanceState);

    boolean isEnabled(Context context);

    Uri getOutputUri(Fragment f, Context c, String name, int outputType);

    boolean isEditorAvailable(Context context);

    List<ImageItem2> getSampleStickers(Context context);

    boolean isAdActivityRunning(Context context);

    @Override
    default EditorProxyProvider.GalleryCallback getCGalleryCallback() {
        return this::handleMediaItem;
    }
}
