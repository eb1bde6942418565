/*
 * Shows a sticker shop screen that hosts a single SplicingFragment and forwards the user's exits
 * to it. onCreate reads the launch extras into fields, binds the toolbar and layout views, then
 * styles the screen and attaches or reuses the fragment. Binding must come first because styling
 * touches those views. The style step may overwrite backgroundType, and the fragment is built with
 * whatever value remains, so style and fragment share that field. Window setup either pads the
 * content by the status bar height in immersive mode, or lets the content fit the system windows
 * and draws behind tinted bars.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.welnono.SplicingFragment;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

import listener.PosterDialogListener;

import k6.ShopPrefs;

/**
 * Shop screen hosting one SplicingFragment. System back, the toolbar back button and poster
 * dismissal all go through that fragment's finishWithSelection with selectPath. None of them
 * finishes the activity here.
 */
public class SplicingShopActivity extends AppCompatActivity
        implements View.OnClickListener, PosterDialogListener {
    private AppCompatImageView backButton;
    private LinearLayout toolbarLayout;
    private AppCompatTextView titleText;
    private SplicingFragment shopFragment;
    /**
     * 0 selects the light look and 1 the dark one, as the color choices in setupWindowFlags show.
     * applyStyle overwrites the launch value whenever the style is recognised.
     */
    private int backgroundType = 0;
    private int selectPosition;
    private String groupName;
    private String selectPath;
    private boolean fullScreen = false;
    private LinearLayout backgroundLayout;
    private LinearLayout contentLayout;
    /**
     * Passed unchanged to SplicingFragment.newInstance on every fresh creation.
     */
    private final int initialValue = 1;

    private String styleType = "default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_splicing_shop);
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            selectPosition = intent.getIntExtra("selectPosition", -1);
            groupName = intent.getStringExtra("groupName");
            selectPath = intent.getStringExtra("selectPath");
            fullScreen = intent.getBooleanExtra(ShopPrefs.KEY_IMMERSIVE, false);
            // If the intent lacks this extra, styleType becomes null and applyStyle matches
            // neither branch. The views then keep their layout look, and backgroundType stays at
            // its launch value.
            styleType = intent.getStringExtra("key_shop_style_type");
        }
        // Order matters here: bindViews fills the view fields that applyStyle, run inside
        // loadFragment, dereferences.
        bindViews();
        loadFragment();
    }

    // Draws behind the system bars and tints them to match the background type.
    private void setupWindowFlags() {
        // Clearing fullscreen and translucent navigation keeps both bars visible and opaque, so
        // the colors set below actually show.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // The current flags are read and new ones ORed in, so bits set earlier stay set. With
            // backgroundType 0 the light-bar flags ask for dark icons on the pale bars.
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (backgroundType == 0) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            // These layout flags let content extend under both bars. The fitsSystemWindows call
            // made in applyStyle before this method supplies the matching insets as padding.
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(systemUiVisibility);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, backgroundType == 0 ? ColorRes.nav_bar_light
                    : ColorRes.nav_bar_dark));
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, backgroundType == 0 ? ColorRes.status_bar_light
                    : ColorRes.status_bar_dark));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Short-edges mode lets the window extend into a display cutout along the short sides
            // of the screen.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    private void loadFragment() {
        // applyStyle runs first so the new fragment receives the backgroundType it may reset, for
        // example 1 for style "default".
        applyStyle();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the FragmentManager has already restored the fragment into the
        // container. Reusing it avoids adding a second copy and restores the handle the back
        // handlers call.
        Fragment existing = fragmentManager.findFragmentById(IdRes.splicing_container);
        if (existing instanceof SplicingFragment) {
            shopFragment = (SplicingFragment) existing;
            return;
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        shopFragment = SplicingFragment.newInstance(
                backgroundType,
                groupName,
                true, -1, -1, styleType, initialValue, false, false);
        fragmentTransaction.add(IdRes.splicing_container, shopFragment);
        fragmentTransaction.commit();
    }

    private void bindViews() {
        toolbarLayout = findViewById(IdRes.splicing_toolbar);
        backgroundLayout = findViewById(IdRes.splicing_background);
        backButton = findViewById(IdRes.splicing_back);
        titleText = findViewById(IdRes.splicing_title);
        contentLayout = findViewById(IdRes.splicing_content);
        // Only the back button registers this activity as its click listener, which is why onClick
        // checks a single id.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onPosterDismissed() {
        if (shopFragment != null) {
            // Passes false as the second argument, where both back paths pass true. selectPath is
            // null when the launch intent omitted it.
            shopFragment.finishWithSelection(selectPath, false);
        }
    }

    private void applyStyle() {
        // Both branches run the same steps with light or dark resources: "default" gives the dark
        // look with a white back icon, and "white" gives the light look with the icon left
        // untinted.
        if ("default".equals(styleType)) {
            backgroundType = 1;
            backButton.setColorFilter(Color.WHITE);
            backgroundLayout.setBackgroundColor(getResources().getColor(ColorRes.background_dark));
            titleText.setTextColor(Color.WHITE);
            // Immersive mode colors the bars through ShopPrefs and pads contentLayout by the
            // status bar height. Otherwise contentLayout takes the system insets and
            // setupWindowFlags draws behind the bars.
            if (fullScreen) {
                ShopPrefs.applySystemBarColor(this, ColorRes.background_dark);
                ShopPrefs.applyTopPadding(contentLayout, ShopPrefs.getStatusBarHeight(this));
            } else {
                contentLayout.setFitsSystemWindows(true);
                setupWindowFlags();
            }
        } else if ("white".equals(styleType)) {
            backgroundType = 0;
            backButton.clearColorFilter();
            backgroundLayout.setBackgroundColor(getResources().getColor(ColorRes.background_light));
            titleText.setTextColor(Color.BLACK);
            if (fullScreen) {
                ShopPrefs.applySystemBarColor(this, ColorRes.background_light);
                ShopPrefs.applyTopPadding(contentLayout, ShopPrefs.getStatusBarHeight(this));
            } else {
                contentLayout.setFitsSystemWindows(true);
                setupWindowFlags();
            }
        }
    }

    /**
     * super is not called, so the default handling, which would pop fragment back stack entries or
     * finish, never runs. If shopFragment is null, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (shopFragment != null) {
            shopFragment.finishWithSelection(selectPath, true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.splicing_back) {
            if (shopFragment != null) {
                shopFragment.finishWithSelection(selectPath, true);
            }
        }
    }
}
