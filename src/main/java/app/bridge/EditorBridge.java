/*
 * Implements the EditorHooks callbacks that open editors and answer editor queries for the host.
 * Poster picks and single-image edits go to EditorLauncher or an EditorConfig builder, and legacy
 * video edits go to MovieEditLauncher. Most other hooks forward to EditorHooksDefaults and pass
 * this bridge as the first argument. The class has no fields, so each call works only from its own
 * arguments.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.google.android.gms.ads.AdActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.editing.EditorLauncher;
import app.hooks.EditorHooks;
import app.hooks.EditorHooksDefaults;
import a7.MovieEditLauncher;
import app.ui.util.UiUtils;
import entity.ImageItem2;

public class EditorBridge implements EditorHooks {


    /**
     * 以海报模式打开所选图片
     */
    @Override
    public void pickPostersFromUris(Activity activity, ArrayList<Uri> uris) {
        // Opens the poster-mode editor for all the given Uris; 101 and false are passed as they
        // are to EditorLauncher.
        EditorLauncher.openEditor(activity, uris, "poster", 101, false);
    }

    @Override
    public void pickPosters(Activity activity, ArrayList<Uri> uris,
                            ArrayList<String> paths, ArrayList<String> mimeTypes,
                            Bundle extras) {
        EditorLauncher.openEditor(activity, uris, "poster", 101, false);
    }

    @Override
    public void handleMediaItem(Context context, MediaItem item) {
        // Forwards to the shared default, passing this bridge as the hooks object.
        EditorHooksDefaults.handleMediaItem(this, context, item);
    }

    @Override
    public void openLegacyEditor(Activity activity, Uri savedUri,
                                 String startPath, String videoPath, int imageCount) {
        // A null activity ends the call and opens nothing.
        if (activity == null) {
            return;
        }
        // Opens the video editor at startPath under the fixed name "PhotoEditor3".
        MovieEditLauncher.openVideoEditor(activity, startPath, "PhotoEditor3");

    }

    @Override
    public Intent createEditorIntent(Context context, String path,
                                     String modelType) {
        return EditorHooksDefaults.createEditorIntent(this, context, path, modelType);
    }


    @Override
    public void openSingleEditor(Activity activity, Uri imageUri,
                                 String editorType, int editRequestCode) {

        if (activity == null) {
            return;
        }
        // A permission request does not block here: the editor below is launched on both branches,
        // without waiting for the permission result.
        if (EditorLauncher.needsPermission(activity)) {
            // 申请权限
            EditorLauncher.requestPermission(activity);
        } else {
            "default".equals(EditorLauncher.getEditorStyle(activity));
        }
        // Builds a one-image config. The single Uri goes into a mutable list, with type "single"
        // and style "default". The cut-out library and eraser are on, and the style and settings
        // panels are hidden.
        EditorConfig.EditorBuilder builder = new EditorConfig.EditorBuilder(activity);
        builder.setImageUris(new ArrayList<>(Collections.singletonList(imageUri)));
        builder.setEditorType("single");
        builder.setUseCutoutLib(true);
        builder.setEditorStyle("default");
        builder.setShowStyle(false);
        builder.setContainEraser(true);
        builder.setShowSetting(false);

        EditorConfig.EditorLauncher config = builder.build();
        config.launch();
    }


    @Override
    public void onHostCreate(WeakReference host, Bundle savedInstanceState){
        EditorHooksDefaults.onHostCreate(this,  host,  savedInstanceState);
    }

    @Override
    public void onHostRestore(WeakReference host, Bundle savedInstanceState){
        EditorHooksDefaults.onHostRestore(this,  host,  savedInstanceState);
    }

    @Override
    public boolean isEnabled(Context context){
        // isEnabled, getOutputUri and isEditorAvailable keep no logic here; each returns whatever
        // EditorHooksDefaults computes for this bridge.
        return EditorHooksDefaults.isEnabled( this,  context);
    }

    @Override
    public Uri getOutputUri(Fragment f, Context c, String name, int outputType){
        return  EditorHooksDefaults.getOutputUri(this,  f,  c,  name,  outputType);
    }

    @Override
    public boolean isEditorAvailable(Context context){
        return  EditorHooksDefaults.isEditorAvailable( this,  context);
    }

    @Override
    public List<ImageItem2> getSampleStickers(Context context) {
        // Builds a new list on each call with three sample stickers, whose paths point into the
        // app's assets. No file is opened here, so a missing asset only shows up when something
        // loads that path.
        List<ImageItem2> res = new ArrayList<>();

        // assets 中的示例 webp 文件名
        String[] assetNames = {
                "sample_1.webp",
                "sample_2.webp",
                "sample_3.webp"
        };

        // 使用 file:// 协议读取 assets
        for (String name : assetNames) {
            ImageItem2 item = new ImageItem2();
            item.setPath("file:///android_asset/" + name);
            res.add(item);
        }

        return res;
    }
    @Override
    public boolean isAdActivityRunning(Context context) {
        // True only when the ads library's AdActivity is the top activity, as
        // UiUtils.isActivityTop judges it for this context.
        return UiUtils.isActivityTop(AdActivity.class, context);
    }


}
