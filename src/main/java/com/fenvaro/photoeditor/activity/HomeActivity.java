/*
 * Runs the home screen, which turns taps on five buttons into opening the gallery, the photo
 * editor, a collage picker, an AI cutout, or settings. Each media button first stores its choice
 * in pendingAction, then checkPermissionAndOpenGallery either requests permissions or goes
 * straight to showAdThenAction, which shows an interstitial and then runs the stored choice.
 * Permission requests take two steps, tracked by permissionStep: the media permissions first, then
 * ACCESS_MEDIA_LOCATION on API 29 and above. Picker results come back through onActivityResult,
 * where pendingAction decides between the editor and the cutout screen. The screen also hosts a
 * sticker shop fragment, keeps its colours in step with the gallery theme, and drives banner,
 * interstitial and promotion calls.
 */
package com.fenvaro.photoeditor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import ads.AdCallback;

import callbacks.GroupClickListener;

import com.bumptech.glide.Glide;
import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;
import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity;
import com.fenvaro.photoeditor.view.FitSystemWindowLinearLayout;
import com.fenvaro.photos.gallery.PhotoGallery;
import com.fenvaro.photos.gallery.simple.SimpleGallery;
import com.fenvaro.photos.gallery.simple.ext.ActivityExtKt;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import com.fenvaro.promotion.ads.helper.AdsInitCallback;

import app.editor.cutout.StickerShopFragment;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import app.ui.util.NightModeManager;

import photoeditor.plus.nuts.R;

import preferences.GalleryPrefs;

import k6.ShopPrefs;

import promotion.AppItem;
import promotion.AppListListener;
import promotion.PromotionManager;

import settings.AppSettings;

import entity.StickerGroup;

import utils.AdUtils;
import app.ui.util.PermissionHelper;
import app.ui.util.ScreenUtils;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, GroupClickListener, AppListListener {
    private final int requestCode = 1;
    private final String[] storagePermissions = PermissionHelper.getMediaPermissions();
    private final String[] mediaLocationPermissions = new String[]{android.Manifest.permission.ACCESS_MEDIA_LOCATION};

    private AdCallback adCallback;
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Calls onPermissionResult through a lambda, so one launcher can serve both permission steps;
     * permissionStep tells the callback which step it is answering.
     */
    private final ActivityResultCallback<Map<String, Boolean>> permissionCallback = result -> onPermissionResult(result);

    private StickerShopFragment homeFragment;
    private FrameLayout bottomBannerLayout;
    private FitSystemWindowLinearLayout container;

    private String backgroundType = "white";
    private int lastGalleryMode;
    private boolean firstEntry = true;

    // pendingAction: -1=none, 0=gallery, 1=editor, 2=collage, 3=cutout
    private int pendingAction = -1;

    // permissionStep: 0=storage, 1=mediaLocation
    private int permissionStep = 0;

    /**
     * Repaints the bars and backgrounds only when forced or when the gallery theme mode has
     * changed since the last call, then records the current mode. It returns true only if it
     * repainted and the mode is -1. When nothing changed it returns false even under a dark theme,
     * so only the forced call in onCreate gives a dependable value.
     */
    private Boolean updateTheme(boolean force) {
        int themeMode = PhotoGallery.getThemeMode(this);
        boolean themeDark = false;
        if (force || lastGalleryMode != themeMode) {
            boolean nightMode = NightModeManager.Companion.getInstance(this).isNightMode();
            themeDark = PhotoGallery.getThemeMode(this) == -1;
            ShopPrefs.setDarkTheme(themeDark);
            backgroundType = nightMode ? "default" : "white";
            ShopPrefs.setBackgroundType(backgroundType);
            ActivityExtKt.setImmersiveMode(this, true, 0, false, nightMode, nightMode ? Color.BLACK : Color.WHITE);
            findViewById(R.id.home_root_view).setBackgroundColor(nightMode ? Color.BLACK : Color.WHITE);
            findViewById(R.id.home_top_bar).setBackgroundResource(nightMode ? android.R.color.black :  R.drawable.home_top_bar_bg_light);
            if (homeFragment != null) {
                homeFragment.setTheme(backgroundType);
            }
        }
        lastGalleryMode = themeMode;
        return themeDark;
    }

    /**
     * With useAdCallback true it only warms up the gallery and never runs pendingAction; onCreate
     * uses it that way. With permissions missing and openUi false it does nothing, which is why
     * onCreate can call it before the launcher is registered.
     */
    private void checkPermissionAndOpenGallery(boolean useAdCallback, boolean openUi) {
        if (PermissionHelper.hasMediaPermissions(this)) {
            if (useAdCallback) {
                PhotoGallery.getInstance().init(this);
                PhotoGallery.preload(this);
            } else {
                showAdThenAction();
            }
        } else if (openUi) {
            // Resets to step 0 so that onPermissionResult reads the reply as the storage request
            // and not the media location one.
            permissionStep = 0;
            permissionLauncher.launch(storagePermissions);
        }
    }

    private void openCutout(String imagePath) {
        Intent intent = new Intent(this, AiCutoutLibraryActivity.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("SaveType", 3);
        intent.putExtra("isUri", false);
        intent.putExtra("key_style", true);
        startActivity(intent);
        // Clears the stored choice so that a later picker result is not read again as a cutout
        // request.
        pendingAction = -1;
    }

    private void openEditor(ArrayList<Uri> imageUris) {
        EditorConfig.EditorBuilder builder = new EditorConfig.EditorBuilder(this);
        builder.setImageUris(imageUris);
        builder.setShowStyle(false);
        builder.setContainEraser(true);
        builder.setEditorStyle("default");
        // A list of one image opens the single editor and two or more open poster mode. An empty
        // list sets no editor type and leaves the builder's default.
        if (imageUris.size() == 1) {
            builder.setEditorType("single");
        } else if (imageUris.size() > 1) {
            builder.setEditorType("poster");
        }
        builder.setUseCutoutLib(true);
        builder.setShowSetting(false);
        builder.setNewMultiple(true);
        builder.build().launch();
        pendingAction = -1;
    }

    private void launchGalleryPicker() {
        PhotoGallery.openGallery(this);
    }

    private void openSettings() {
        startActivity(new Intent(this, HomeSettingActivity.class));
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // Uses the same request code as the picker, so onActivityResult also runs on return from
        // settings; its guard on data != null decides whether anything happens.
        startActivityForResult(intent, requestCode);
    }

    private void applyNightMode() {
        // Masking with 48, the value of Configuration.UI_MODE_NIGHT_MASK, keeps only the
        // night-mode bits. Both preference stores then get the same value.
        int uiMode = getResources().getConfiguration().uiMode & 48;
        GalleryPrefs.setUiMode(uiMode);
        AppSettings.INSTANCE.setUiMode(uiMode);
    }

    /**
     * registerForActivityResult must run before the activity is started, which is why onCreate
     * calls this method.
     */
    private void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            permissionCallback
        );
    }

    private void initViews() {
        ImageView logoView = findViewById(R.id.home_logo);
        Glide.with(logoView).load(R.drawable.ic_logo).into(logoView);
        findViewById(R.id.home_gallery).setOnClickListener(this);
        findViewById(R.id.home_setting).setOnClickListener(this);
        findViewById(R.id.home_edit).setOnClickListener(this);
        findViewById(R.id.home_collage).setOnClickListener(this);
        findViewById(R.id.home_cutouts).setOnClickListener(this);
        bottomBannerLayout = findViewById(R.id.home_bottom_banner_layout);
        container = findViewById(R.id.home_container);
    }

    /**
     * If the denial is permanent, a new request would not show the system prompt, so the user is
     * sent to app settings. Otherwise the whole request is made again from step 0.
     */
    private void onPermissionDialogClick(boolean openSettings, DialogInterface dialogInterface, int idx) {
        if (openSettings) {
            openAppSettings();
        } else {
            checkPermissionAndOpenGallery(false, true);
        }
    }

    /**
     * Only the gallery branch clears pendingAction here. The picker branches keep it, because
     * onActivityResult needs it to pick the editor or the cutout and clears it there.
     */
    private void runPendingAction() {
        if (pendingAction == 0) {
            launchGalleryPicker();
            pendingAction = -1;
        } else if (pendingAction == 1) {
            SimpleGallery.launchSelect(this, 1, 2, 1, 1);
        } else if (pendingAction == 2) {
            SimpleGallery.launchSelect(this, 1, 2, 2, 9);
        } else if (pendingAction == 3) {
            SimpleGallery.launchSelectFull(this, 1, 2, 1, 1, false, true, null, true, false, true);
        }
    }

    /**
     * At step 0 a permission counts as denied only when its entry is explicitly FALSE; a missing
     * entry does not block. For example, two permissions with one denied and a rationale still
     * allowed give allGranted false and deniedPermanently false, so the dialog offers to ask
     * again.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        if (permissionStep == 0) {
            boolean allGranted = true;
            boolean deniedPermanently = false;
            for (String perm : storagePermissions) {
                if (Boolean.FALSE.equals(result.get(perm))) {
                    allGranted = false;
                }
                // A denied permission for which no rationale should be shown is treated as permanently
                // denied. The dialog then sends the user to app settings instead of asking again.
                if (!deniedPermanently && Boolean.FALSE.equals(result.get(perm))
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                    deniedPermanently = true;
                }
            }
            if (!allGranted) {
                final boolean denied = deniedPermanently;
                PermissionHelper.showPermissionDialog(this, (dialog, which) -> onPermissionDialogClick(denied, dialog, which));
            } else {
                // All storage permissions were granted, so this moves on to the media location
                // step, or on older APIs straight to the action.
                requestStoragePermission();
            }
        } else if (permissionStep == 1) {
            // The action runs whatever the answer to the media location request was.
            showAdThenAction();
        }
    }

    private void requestStoragePermission() {
        // ACCESS_MEDIA_LOCATION exists only from API 29. Below that, the gallery is set up here,
        // because the step-1 branch of onPermissionResult never runs.
        if (Build.VERSION.SDK_INT >= 29) {
            permissionStep = 1;
            permissionLauncher.launch(mediaLocationPermissions);
        } else {
            PhotoGallery.getInstance().init(this);
            PhotoGallery.preload(this);
            showAdThenAction();
        }
    }

    private void showAdThenAction() {
        // Created once and reused, so every interstitial finishes by running the choice stored at
        // that moment.
        if (adCallback == null) {
            adCallback = new AdCallback() {
                @Override
                public void onComplete() {
                    runPendingAction();
                }
            };
        }
        // If no interstitial is shown, the action runs at once, so the user is not left waiting
        // for a callback that will never come.
        if (!AdUtils.showInterstitial(this, adCallback)) {
            runPendingAction();
        }
    }

    @Override
    public void onGroupClick(StickerGroup stickerGroup) {
        Intent intent = new Intent(this, StickerShowActivity.class);
        // Sends 1 for the night background and 0 for any other value of backgroundType.
        intent.putExtra("key-background-type", "default".equals(backgroundType) ? 1 : 0);
        intent.putExtra("key-group-name", stickerGroup.getGroupName());
        startActivity(intent);
    }

    @Override
    public boolean onAppListLoaded(ArrayList<AppItem> list) {
        PromotionManager.updateAppList(list);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles RESULT_OK for request code 1 with data. Any other result leaves
        // pendingAction as it is.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            ArrayList<Uri> fileList = SimpleGallery.getSelectedUris(data);
            ArrayList<String> imagePaths = SimpleGallery.getSelectedPaths(data);
            // A cutout takes only the first selected path. Every other choice sends all selected
            // URIs to the editor. For example, pendingAction 2 with three images opens the editor
            // in poster mode.
            if (!fileList.isEmpty() && pendingAction != 3) {
                openEditor(fileList);
            }
            if (!imagePaths.isEmpty() && pendingAction == 3) {
                openCutout(imagePaths.get(0));
            }
            pendingAction = -1;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go to PromotionManager, and super is never called, so the activity does not
        // finish here.
        PromotionManager.handleBackPressed(HomeActivity.this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.home_gallery) {
            pendingAction = 0;
            checkPermissionAndOpenGallery(false, true);
        } else if (id == R.id.home_setting) {
            openSettings();
        } else if (id == R.id.home_edit) {
            pendingAction = 1;
            checkPermissionAndOpenGallery(false, true);
        } else if (id == R.id.home_collage) {
            pendingAction = 2;
            checkPermissionAndOpenGallery(false, true);
        } else if (id == R.id.home_cutouts) {
            pendingAction = 3;
            checkPermissionAndOpenGallery(false, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initViews();
        applyNightMode();

        boolean themeDark = updateTheme(true);

        // Starts the gallery early only if permissions are already granted; it shows no UI and
        // does not touch the launcher.
        checkPermissionAndOpenGallery(true, false);

        registerPermissionLauncher();

        // nextInt(50) gives a value from 0 to 49 inclusive.
        homeFragment = StickerShopFragment.newInstance(false, themeDark, 0, new Random().nextInt(50));
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, homeFragment).commit();

        PromotionManager.loadAppList(this, "/PhotoAppList.xml");
        PromotionManager.setAppListListener(this, this);


        findViewById(R.id.home_root_view).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                // Moves the banner up by the navigation bar height. The content container is then
                // given a bottom margin of banner height plus bar height, for example 150 px plus
                // 48 px gives 198 px, so the two do not overlap.
                RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomBannerLayout.getLayoutParams();
                bottomLayoutParams.bottomMargin = ScreenUtils.getNavigationBarHeight(HomeActivity.this);
                bottomBannerLayout.setLayoutParams(bottomLayoutParams);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
                // Reads the banner's current measured height, which is 0 if the banner has not
                // been laid out yet.
                layoutParams.bottomMargin = bottomBannerLayout.getHeight() + ScreenUtils.getNavigationBarHeight(HomeActivity.this);
                container.setLayoutParams(layoutParams);
                return windowInsets;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PromotionManager.release(getApplication());
        SimpleGallery.clearCache();
        // Removes the banner from the ad helper before the views are cleared, so nothing holds on
        // to the layout of this destroyed activity.
        AdsHelper.getInstance(getApplication()).removeBanner(bottomBannerLayout);
        if (bottomBannerLayout != null) {
            bottomBannerLayout.removeAllViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ads are set up only on the first resume of this instance. The banner loads only after
        // that setup reports success.
        if (firstEntry) {
            Log.e("HomeActivity", "HomeActivity.java--appFirstEntry: ");
            firstEntry = false;
            PromotionManager.initAds(this, new AdsInitCallback() {
                @Override
                public void onSuccess() {
                    AdsHelper.getInstance(HomeActivity.this.getApplication()).loadBanner(HomeActivity.this.getApplicationContext(), bottomBannerLayout);
                }

                @Override
                public void onFailure(String msg) {
                    Log.e("HomeActivity", "HomeActivity.java--msg: " + msg);
                }
            });
        }
        PromotionManager.refresh(this);
        if (PromotionManager.shouldHideBanner(this)) {
            // Hiding is one-way: this method never makes the banner visible again.
            bottomBannerLayout.setVisibility(View.GONE);
        }
        if(PromotionManager.shouldShowDialog()){
            PromotionManager.showDialog(this);
        }

        // Picks up a theme change made elsewhere, such as in settings, while this screen was
        // paused.
        updateTheme(false);

    }
}
