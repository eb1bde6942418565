/*
 * Holds process-wide editor settings in static fields and a two-step path for opening
 * PhotoEditorActivity. A caller fills an EditorBuilder, then build() copies every builder field
 * into a new EditorLauncher and folds a lone image Uri into the Uri list. launch() writes each
 * option into an Intent under a fixed string key and starts the editor, with or without a result.
 * The static fields are shared by every caller in the process, and packageName supplies the
 * intentUri default that each builder and launcher reads when it is constructed.
 */
package com.fenvaro.lib.photos.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class EditorConfig {
    /**
     * Static, so one setStyle call changes what getStyle returns for every later caller in the
     * process.
     */
    public static String style = "default";
    /**
     * Being static, this keeps the given Context reachable until it is replaced, so an Activity
     * stored here cannot be garbage collected while it stays referenced.
     */
    public static Context context;
    /**
     * Default intentUri for EditorBuilder and EditorLauncher, read in their field initializers, so
     * reassigning it only affects objects constructed afterwards.
     */
    public static String packageName = "collage.photocollage.editor.collagemaker";
    public static boolean loadAds = true;
    /**
     * Has no setter, so it stays false unless code assigns the public field directly.
     */
    public static boolean debug;

    public static String getStyle() {
        return style;
    }

    public static boolean getLoadAds() {
        return loadAds;
    }

    public static boolean getDebug() {
        return debug;
    }

    public static void setContext(Context context) {
        EditorConfig.context = context;
    }

    public static void setLoadAds(boolean loadAds) {
        EditorConfig.loadAds = loadAds;
    }

    public static void setStyle(String style) {
        EditorConfig.style = style;
    }

    /**
     * Setters return void, so calls cannot be chained. Call build() only after every setter has
     * run, because it copies the field values at that moment.
     */
    public static class EditorBuilder {
        private final Activity activity;
        /**
         * Any value of 0 or more, including 0, makes launch() use startActivityForResult.
         */
        private int requestCode = -1;//启动Activity回调的requestCode, 小于0则不用回调
        /**
         * Used only by build(), and only when the Uri list is still empty at that point.
         */
        private Uri imageUri;
        private ArrayList<Uri> imageUris;
        private Fragment fragment;
        private String savePath;
        private boolean containEraser = true;
        private boolean showSetting = true;
        private boolean showStyle = false;
        private String functionType = "photoEditor";
        private String editorStyle;
        private String editorType;
        /**
         * Takes the value packageName holds when this builder is constructed.
         */
        private String intentUri = packageName;
        private String intentFrom;
        private String intentAction;
        private String jumpAppTipTitle;
        /**
         * Starts at -1 and is passed through build() unchanged unless setJumpAppIcon is called.
         */
        private int jumpAppIcon = -1;
        private String downloadTipTitle;
        private String downloadTipContent;
        private boolean removePromotion = false;
        private boolean loadAds = true;
        private boolean keepExif = false;
        private boolean privateDirectory = false;
        /**
         * Starts at -1, and build() always overwrites the launcher's own default of 0 with it.
         */
        private int selectPosition = -1;
        private String selectPath;
        private String stickerGroupName;
        private boolean transparentBackground = true;
        private boolean followSystem = false;
        private String imageFormat;
        private boolean immersiveStatusBar = false;
        private boolean goBeauty = false;
        private boolean domestic = false;
        private int categoryFunctionType = -1;
        private boolean useCutoutLib = false;
        private boolean newMultiple = false;

        public EditorBuilder(Activity activity) {
            this.activity = activity;
            // Starting with an empty list rather than null lets build() call size() safely.
            // setImageUris(null) would make build() throw NullPointerException.
            imageUris = new ArrayList<>();
        }

        public void setShowSetting(boolean showSetting) {
            this.showSetting = showSetting;
        }

        public void setTransparentBackground(boolean transparentBackground) {
            this.transparentBackground = transparentBackground;
        }

        public void setEditorType(String editorType) {
            this.editorType = editorType;
        }

        public void setUseCutoutLib(boolean useCutoutLib) {
            this.useCutoutLib = useCutoutLib;
        }

        /**
         * Each call creates a new launcher. If build() runs twice after setImageUri(a) with no
         * list, both launchers share the builder's single list, which holds [a] once: the second
         * call finds the list non-empty and adds nothing.
         */
        public EditorLauncher build() {
            EditorLauncher editorLauncher = new EditorLauncher(activity);
            editorLauncher.setRequestCode(requestCode);
            // With only setImageUri(a), the launcher gets [a]. If setImageUris([b, c]) was also
            // called, a is ignored. The add goes into the builder's own list object, which may be
            // the caller's list.
            if (imageUri != null && imageUris.size() == 0) {
                imageUris.add(imageUri);
            }
            // The launcher receives this same list object, not a copy. Changes made to it before
            // launch() therefore show up in the Intent.
            editorLauncher.setImageUris(imageUris);
            editorLauncher.setFragment(fragment);
            editorLauncher.setContainEraser(containEraser);
            editorLauncher.setSavePath(savePath);
            editorLauncher.setEditorType(editorType);
            editorLauncher.setEditorStyle(editorStyle);
            editorLauncher.setShowStyle(showStyle);
            editorLauncher.setFunctionType(functionType);
            editorLauncher.setIntentUri(intentUri);
            editorLauncher.setIntentFrom(intentFrom);
            editorLauncher.setDownloadTipTitle(downloadTipTitle);
            editorLauncher.setDownloadTipContent(downloadTipContent);
            editorLauncher.setRemovePromotion(removePromotion);
            editorLauncher.setJumpAppTipTitle(jumpAppTipTitle);
            editorLauncher.setJumpAppIcon(jumpAppIcon);
            editorLauncher.setIntentAction(intentAction);
            editorLauncher.setLoadAds(loadAds);
            editorLauncher.setKeepExif(keepExif);
            editorLauncher.setPrivateDirectory(privateDirectory);
            editorLauncher.setSelectPosition(selectPosition);
            editorLauncher.setSelectPath(selectPath);
            editorLauncher.setStickerGroupName(stickerGroupName);
            editorLauncher.setShowSetting(showSetting);
            editorLauncher.setTransparentBackground(transparentBackground);
            editorLauncher.setFollowSystem(followSystem);
            editorLauncher.setImageFormat(imageFormat);
            editorLauncher.setImmersiveStatusBar(immersiveStatusBar);
            editorLauncher.setGoBeauty(goBeauty);
            editorLauncher.setDomestic(domestic);
            editorLauncher.setCategoryFunctionType(categoryFunctionType);
            editorLauncher.setUseCutoutLib(useCutoutLib);
            editorLauncher.setNewMultiple(newMultiple);
            return editorLauncher;
        }

        //设置橡皮操作
        public void setContainEraser(boolean containEraser) {
            this.containEraser = containEraser;
        }

        //返回结果,设置requestCode
        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        //是否国内
        public void setDomestic(boolean domestic) {
            this.domestic = domestic;
        }

        //未下载应用的提示信息
        public void setDownloadTipContent(String downloadTipContent) {
            this.downloadTipContent = downloadTipContent;
        }

        //未下载应用的提示标题
        public void setDownloadTipTitle(String downloadTipTitle) {
            this.downloadTipTitle = downloadTipTitle;
        }

        //是否跟随系统样式
        public void setFollowSystem(boolean followSystem) {
            this.followSystem = followSystem;
        }

        //设置编辑功能类型
        public void setFunctionType(String functionType) {
            this.functionType = functionType;
        }

        //多图处理
        public void setImageUris(ArrayList<Uri> uris) {
            imageUris = uris;
        }

        public void setImmersiveStatusBar(boolean immersiveStatusBar) {
            this.immersiveStatusBar = immersiveStatusBar;
        }

        //跳转过来的Action
        public void setIntentAction(String intentAction) {
            this.intentAction = intentAction;
        }

        //从哪里跳转过来
        public void setIntentFrom(String intentFrom) {
            this.intentFrom = intentFrom;
        }

        public void setIntentUri(String intentUri) {
            this.intentUri = intentUri;
        }

        //跳转至编辑之前的应用的图标
        public void setJumpAppIcon(int icon) {
            jumpAppIcon = icon;
        }

        //跳转至编辑之前的应用的名称
        public void setJumpAppTipTitle(String jumpAppTipTitle) {
            this.jumpAppTipTitle = jumpAppTipTitle;
        }

        public void setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
        }

        public void setNewMultiple(boolean newMultiple) {
            this.newMultiple = newMultiple;
        }

        //单张图片
        public void setImageUri(Uri uri) {
            imageUri = uri;
        }

        //保存路径
        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public void setSelectPath(String selectPath) {
            this.selectPath = selectPath;
        }

        public void setSelectPosition(int position) {
            selectPosition = position;
        }

        public void setGoBeauty(boolean goBeauty) {
            this.goBeauty = goBeauty;
        }

        public void setShowStyle(boolean showStyle) {
            this.showStyle = showStyle;
        }

        public void setStickerGroupName(String stickerGroupName) {
            this.stickerGroupName = stickerGroupName;
        }

        //设置样式
        public void setEditorStyle(String editorStyle) {
            this.editorStyle = editorStyle;
        }
    }

    /**
     * Built through EditorBuilder.build(). The constructor and the setters for the Uri list,
     * fragment, request code, save path, eraser, editor type and sticker group are
     * package-private. Outside this package, only the public setters can still change a launcher
     * before launch().
     */
    public static class EditorLauncher {
        private final Activity activity;
        private int requestCode = -1;//启动Activity回调的requestCode, 小于0则不用回调
        /**
         * Stays null until setImageUris runs. build() always sets it, so a launcher from build()
         * reaches launch() with a list.
         */
        private ArrayList<Uri> imageUris;
        private String savePath;
        private boolean containEraser;
        private String editorStyle = "default";
        private String editorType;
        private String functionType = "photoEditor";
        private boolean showSetting = true;
        private String intentUri = packageName;
        private String intentFrom;
        private String intentAction;
        private String jumpAppTipTitle;
        private int jumpAppIcon = -1;
        private String downloadTipTitle;
        private String downloadTipContent;
        private boolean removePromotion = false;
        private boolean loadAds = true;
        private boolean keepExif = false;
        private boolean privateDirectory = false;
        /**
         * Has no initializer and so starts at 0, but build() always overwrites it.
         */
        private int selectPosition;
        private String selectPath;
        private String stickerGroupName;
        private boolean showStyle = false;
        private boolean transparentBackground = true;
        private boolean followSystem = false;
        private String imageFormat;
        private Fragment fragment;
        /**
         * Public, so it can be set either directly or through setImmersiveStatusBar before
         * launch().
         */
        public boolean immersiveStatusBar = false;
        private boolean goBeauty = false;
        private boolean domestic = false;
        private int categoryFunctionType = -1;
        private boolean useCutoutLib = false;
        private boolean newMultiple = false;

        EditorLauncher(Activity activity) {
            this.activity = activity;
        }

        public void setGoBeauty(boolean goBeauty) {
            this.goBeauty = goBeauty;
        }

        public void setShowSetting(boolean showSetting) {
            this.showSetting = showSetting;
        }

        public void setShowStyle(boolean showStyle) {
            this.showStyle = showStyle;
        }

        void setStickerGroupName(String stickerGroupName) {
            this.stickerGroupName = stickerGroupName;
        }

        //设置样式
        public void setEditorStyle(String editorStyle) {
            this.editorStyle = editorStyle;
        }

        public void setTransparentBackground(boolean transparentBackground) {
            this.transparentBackground = transparentBackground;
        }

        void setEditorType(String editorType) {
            this.editorType = editorType;
        }

        public void setUseCutoutLib(boolean useCutoutLib) {
            this.useCutoutLib = useCutoutLib;
        }

        /**
         * Builds an explicit Intent and chooses how to start it. Each extra is found only under
         * the exact key and type used here, so renaming a key on one side alone makes the receiver
         * miss that option without any error.
         */
        public void launch() {
            // An empty list opens no editor and produces no result callback.
            if (imageUris.size() == 0) {
                return;
            }
            Intent intent = new Intent();
            // An explicit component, so the editor opens inside the calling app without resolving
            // any intent filter.
            intent.setClass(activity, PhotoEditorActivity.class);
            // The list goes in as a parcelable ArrayList, which is why the list fields are typed
            // ArrayList rather than List.
            intent.putParcelableArrayListExtra("extra-image-uris", imageUris);
            intent.putExtra("key-contain-eraser", containEraser);
            intent.putExtra("key-save-path", savePath);
            intent.putExtra("key_editor_type", editorType);
            intent.putExtra("key_editor_style", editorStyle);
            intent.putExtra("key_is_show_style", showStyle);
            intent.putExtra("key_function_type", functionType);
            intent.putExtra("key_intent_uri", intentUri);
            intent.putExtra("key_download_tip_title", downloadTipTitle);
            intent.putExtra("key_down_load_tip_content", downloadTipContent);
            intent.putExtra("key_remove_promotion", removePromotion);
            intent.putExtra("key_intent_from", intentFrom);
            intent.putExtra("key_jump_app_tip_title", jumpAppTipTitle);
            intent.putExtra("key_jump_app_icon", jumpAppIcon);
            intent.putExtra("key_intent_action", intentAction);
            intent.putExtra("key_load_ads", loadAds);
            intent.putExtra("key_keep_exif", keepExif);
            intent.putExtra("key_private_directory", privateDirectory);
            intent.putExtra("key_select_position", selectPosition);
            intent.putExtra("key_select_path", selectPath);
            intent.putExtra("key_keep_exif", keepExif);
            intent.putExtra("key_private_directory", privateDirectory);
            intent.putExtra("key_sticker_group_name",stickerGroupName);
            intent.putExtra("key_show_setting", showSetting);
            // Key spellings mix hyphens, underscores and camelCase, so any new or changed key must
            // be copied character for character.
            intent.putExtra("isTransparentBackground", transparentBackground);
            intent.putExtra("key_follow_system", followSystem);
            intent.putExtra("key_image_format", imageFormat);
            intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
            intent.putExtra("key_go_beauty", goBeauty);
            intent.putExtra("key_is_domestic", domestic);
            intent.putExtra("keyCategoryFunctionType", categoryFunctionType);
            intent.putExtra("key_use_cutout_lib_cutout", useCutoutLib);
            intent.putExtra("key_is_new_multiple", newMultiple);

            // requestCode -1, the default, starts without a result. requestCode 5 with a fragment
            // set sends the result to that fragment's onActivityResult. requestCode 5 with no
            // fragment sends it to the activity.
            if (requestCode < 0) {
                activity.startActivity(intent);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }

        public void setCategoryFunctionType(int type) {
            categoryFunctionType = type;
        }

        //设置橡皮操作
        void setContainEraser(boolean containEraser) {
            this.containEraser = containEraser;
        }

        //是否国内
        public void setDomestic(boolean domestic) {
            this.domestic = domestic;
        }

        //未下载应用的提示信息
        public void setDownloadTipContent(String downloadTipContent) {
            this.downloadTipContent = downloadTipContent;
        }

        //未下载应用的提示标题
        public void setDownloadTipTitle(String downloadTipTitle) {
            this.downloadTipTitle = downloadTipTitle;
        }

        //是否跟随系统样式
        public void setFollowSystem(boolean followSystem) {
            this.followSystem = followSystem;
        }

        void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        //设置编辑功能类型
        public void setFunctionType(String functionType) {
            this.functionType = functionType;
        }

        //多图处理
        void setImageUris(ArrayList<Uri> uris) {
            this.imageUris = uris;
        }

        public void setImmersiveStatusBar(boolean immersiveStatusBar) {
            this.immersiveStatusBar = immersiveStatusBar;
        }

        //跳转过来的Action
        public void setIntentAction(String intentAction) {
            this.intentAction = intentAction;
        }

        //从哪里跳转过来
        public void setIntentFrom(String intentFrom) {
            this.intentFrom = intentFrom;
        }

        public void setIntentUri(String intentUri) {
            this.intentUri = intentUri;
        }

        //跳转至编辑之前的应用的图标
        public void setJumpAppIcon(int icon) {
            this.jumpAppIcon = icon;
        }

        //跳转至编辑之前的应用的名称
        public void setJumpAppTipTitle(String jumpAppTipTitle) {
            this.jumpAppTipTitle = jumpAppTipTitle;
        }

        public void setKeepExif(boolean keepExif) {
            this.keepExif = keepExif;
        }

        //是否加载广告
        public void setLoadAds(boolean loadAds) {
            this.loadAds = loadAds;
        }

        public void setImageFormat(String imageFormat) {
            this.imageFormat = imageFormat;
        }

        public void setNewMultiple(boolean newMultiple) {
            this.newMultiple = newMultiple;
        }

        //保存在私有目录
        public void setPrivateDirectory(boolean privateDirectory) {
            this.privateDirectory = privateDirectory;
        }

        public void setRemovePromotion(boolean removePromotion) {
            this.removePromotion = removePromotion;
        }

        //返回结果,设置requestCode
        void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }

        //保存路径
        void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public void setSelectPath(String selectPath) {
            this.selectPath = selectPath;
        }

        public void setSelectPosition(int position) {
            this.selectPosition = position;
        }
    }
}
