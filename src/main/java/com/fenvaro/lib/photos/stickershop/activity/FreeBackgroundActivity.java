/*
 * Shows the free background picker: onCreate binds the views first, then setupFragment reads the
 * intent, applies the colour style to the views and window, and adds or reuses a WelnoNoFragment
 * in its container. The style in the intent decides backgroundType, so the value passed to the
 * fragment is the one applyStyle settled on, not the raw extra. Leaving goes two ways: the back
 * button finishes at once, while the back key asks the fragment to finish with its result.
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import b6.ColorRes;
import b6.IdRes;
import b6.LayoutRes;
import app.welnono.WelnoNoFragment;
import k6.ShopPrefs;

public class FreeBackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = FreeBackgroundActivity.class.getSimpleName();
    // 0: white style, 1: dark style
    private int backgroundType = 0;
    private boolean immersiveMode = false;
    private final int fragmentVariant = 1;
    private String styleType = "default";

    private AppCompatImageView backButton;
    private AppCompatTextView titleView;
    private WelnoNoFragment freeBackgroundFragment;
    private LinearLayout contentLayout;
    private LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.LAYOUT_FREE_BACKGROUND);
        // bindViews must run first because applyStyle, called from setupFragment, sets colours and
        // tints on the bound views.
        bindViews();
        setupFragment();
    }

    private void setupFragment() {
        Intent intent = getIntent();
        int shopGroup = -1;
        if (intent != null) {
            // These extras are read here rather than in onCreate; applyStyle below depends on
            // styleType and immersiveMode already being set.
            backgroundType = intent.getIntExtra("key-background-type", 0);
            // The selectPosition extra is handed to the fragment as its second argument; when
            // absent it stays -1.
            shopGroup = intent.getIntExtra("selectPosition", -1);
            // A missing extra leaves styleType null, which matches neither branch of applyStyle,
            // so no style is applied.
            styleType = intent.getStringExtra("key_shop_style_type");
            immersiveMode = intent.getBooleanExtra(ShopPrefs.KEY_FROM_OTHER, false);
        }
        applyStyle();
        // On recreation the restored fragment is taken over instead of adding a second one.
        if (getSupportFragmentManager().findFragmentById(IdRes.FREE_FRAGMENT_CONTAINER) instanceof WelnoNoFragment) {
            freeBackgroundFragment = (WelnoNoFragment) getSupportFragmentManager().findFragmentById(IdRes.FREE_FRAGMENT_CONTAINER);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        freeBackgroundFragment = WelnoNoFragment.newInstance(backgroundType, shopGroup, true,
                -1, -1,
                styleType, fragmentVariant, false, false, false);
        transaction.add(IdRes.FREE_FRAGMENT_CONTAINER, freeBackgroundFragment);
        transaction.commit();
    }

    private void bindViews() {
        backButton = findViewById(IdRes.FREE_BACK_BUTTON);
        titleView = findViewById(IdRes.TITLE_VIEW);
        contentLayout = findViewById(IdRes.FREE_CONTENT_LAYOUT);
        rootLayout = findViewById(IdRes.ROOT_LAYOUT);
        backButton.setOnClickListener(this);
    }

    private void applyStyle() {
        // For "default" the screen is dark: backgroundType becomes 1 whatever the intent said, and
        // the back icon and title turn white.
        if ("default".equals(styleType)) {
            backgroundType = 1;
            backButton.setColorFilter(Color.WHITE);
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND_DARK));
            contentLayout.setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND_DARK));
            titleView.setTextColor(Color.WHITE);
            // Immersive mode tints the bars and pads the root by the status bar height; otherwise
            // fitsSystemWindows is turned on before configureSystemBars, which lets content lay
            // out behind the bars.
            if (immersiveMode) {
                ShopPrefs.applySystemBarColor(this, ColorRes.BACKGROUND_DARK);
                ShopPrefs.applyTopPadding(rootLayout, ShopPrefs.getStatusBarHeight(this));
            } else {
                rootLayout.setFitsSystemWindows(true);
                configureSystemBars();
            }
        } else if ("white".equals(styleType)) {
            // The "white" branch mirrors the dark one with backgroundType 0, the icon's tint
            // removed and black title text.
            backgroundType = 0;
            backButton.clearColorFilter();
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND_WHITE));
            contentLayout.setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND_WHITE));
            titleView.setTextColor(Color.BLACK);
            if (immersiveMode) {
                ShopPrefs.applySystemBarColor(this, ColorRes.BACKGROUND_WHITE);
                ShopPrefs.applyTopPadding(rootLayout, ShopPrefs.getStatusBarHeight(this));
            } else {
                rootLayout.setFitsSystemWindows(true);
                configureSystemBars();
            }
        }
    }

    private void configureSystemBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // backgroundType here is the value applyStyle just set; 0 adds light-bar flags so the
        // icons turn dark, the navigation one only from API 26.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        if (backgroundType == 0) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(this, backgroundType == 0 ? ColorRes.NAV_BAR_WHITE : ColorRes.NAV_BAR_DARK));
        window.setStatusBarColor(ContextCompat.getColor(this, backgroundType == 0 ? ColorRes.STATUS_BAR_WHITE : ColorRes.STATUS_BAR_DARK));
        // From API 28 the window may extend into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.FREE_BACK_BUTTON) {
            // Finishes directly, without going through the fragment's finishWithResult as the back
            // key does.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the activity itself; with no fragment
        // the key is ignored.
        if (freeBackgroundFragment != null) {
            freeBackgroundFragment.finishWithResult();
        }
    }
}
