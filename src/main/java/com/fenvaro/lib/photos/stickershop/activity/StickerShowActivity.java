/*
 * Shows the stickers of one group named in the launch intent, inside a single DetailFragment.
 * Outside preview, the light or dark look comes from stored preferences rather than the intent. It
 * follows the system night mode if that setting is on, else the stored theme, and maps to
 * backgroundType 1 for dark or 0 for light. applyStyle then keys on backgroundType alone, so
 * styleType here only feeds that mapping. Without a group name the screen finishes without adding
 * a fragment, and dismissing a poster also finishes it.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fragment.DetailFragment;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

import listener.PosterDialogListener;

import k6.ShopPrefs;

import util.DensityUtils;

public class StickerShowActivity extends AppCompatActivity
        implements PosterDialogListener {
    private String groupName;
    private int backgroundType = 0;
    private boolean fullScreen = false;
    private ConstraintLayout rootLayout;
    private FrameLayout contentFrame;
    /**
     * Read from ShopPrefs.KEY_KEEP_STYLE. When true, the intent's backgroundType is used as is and
     * the stored preferences are ignored.
     */
    private boolean isPreview = false;
    /**
     * Read from ShopPrefs.KEY_IMMERSIVE. It selects the immersive branch of applyStyle and is
     * passed as the DetailFragment's last argument.
     */
    private boolean showTitle = false;
    private boolean isNightMode = false;

    private String styleType = "default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_sticker_show);
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            groupName = intent.getStringExtra("key-group-name");
            fullScreen = intent.getBooleanExtra("key-full-screen", false);
            isPreview = intent.getBooleanExtra(ShopPrefs.KEY_KEEP_STYLE, false);
            showTitle = intent.getBooleanExtra(ShopPrefs.KEY_IMMERSIVE, false);
        }
        if (!isPreview) {
            // Follow the system night mode if enabled, otherwise use the stored style.
            isNightMode = ShopPrefs.isFollowSystem();
            if (isNightMode) {
                // Masking uiMode isolates the night bits: night "yes" gives the dark "default"
                // style, while both "no" and undefined give "white".
                if ((getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    styleType = "default";
                } else {
                    styleType = "white";
                }
            } else {
                // If the stored theme is neither "white" nor "default", backgroundType keeps its
                // intent value.
                styleType = ShopPrefs.getTheme();
            }
            if ("white".equals(styleType)) {
                backgroundType = 0;
            } else if ("default".equals(styleType)) {
                backgroundType = 1;
            }
        }
        rootLayout = findViewById(IdRes.show_root);
        contentFrame = findViewById(IdRes.show_container);
        applyStyle();
        // Paints the decor view as well, white for 0 and black for any other value, so the window
        // behind rootLayout matches the look.
        getWindow().getDecorView().setBackgroundColor(backgroundType == 0 ? Color.WHITE : Color.BLACK);
        // With no group name nothing is shown and the activity finishes. finish only schedules the
        // close, so onCreate still returns normally after it.
        if (groupName != null) {
            if (savedInstanceState == null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Uses the same argument order as StickerShopActivity.onGroupClick: the KEEP_STYLE
                // flag third and the IMMERSIVE flag fourth.
                DetailFragment detailFragment = DetailFragment.newInstance(backgroundType, groupName, isPreview, showTitle);
                fragmentTransaction.add(IdRes.show_container, detailFragment);
                fragmentTransaction.commit();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // Draws behind the system bars and tints them to match the background type.
    private void setupWindowFlags() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (backgroundType == 0) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(systemUiVisibility);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Here both bars take the background_light or background_dark color, the same
            // resources that rootLayout uses, rather than separate bar colors.
            window.setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, backgroundType == 0 ? ColorRes.background_light
                    : ColorRes.background_dark));
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, backgroundType == 0 ? ColorRes.background_light
                    : ColorRes.background_dark));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    private void applyStyle() {
        // Only 0 and 1 are styled. Any other backgroundType leaves the root uncolored and the
        // window flags untouched.
        if (1 == backgroundType) {
            backgroundType = 1;
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.background_dark));
            if (showTitle) {
                ShopPrefs.applySystemBarColor(this, ColorRes.background_dark);
                // Immersive mode shifts the content frame down by the status bar height through
                // its top margin, instead of fitting system windows.
                setTopMargin(contentFrame, DensityUtils.getStatusBarHeight(this));
            } else {
                rootLayout.setFitsSystemWindows(true);
                setupWindowFlags();
            }
        } else if (0 == backgroundType) {
            backgroundType = 0;
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.background_light));
            if (showTitle) {
                ShopPrefs.applySystemBarColor(this, ColorRes.background_light);
                setTopMargin(contentFrame, DensityUtils.getStatusBarHeight(this));
            } else {
                rootLayout.setFitsSystemWindows(true);
                setupWindowFlags();
            }
        }
    }

    /**
     * Sets the top margin rather than adding to it: with an existing margin of 16 px and a 72 px
     * status bar, the result is 72 px. The cast requires view to be a direct child of a
     * ConstraintLayout, otherwise it throws ClassCastException. setLayoutParams then requests a
     * new layout.
     */
    public void setTopMargin(View view, int addition) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.topMargin = addition;
        view.setLayoutParams(lp);
    }

    /**
     * Unlike the shop list screen, dismissing a poster here closes the whole activity.
     */
    @Override
    public void onPosterDismissed() {
        finish();
    }
}
