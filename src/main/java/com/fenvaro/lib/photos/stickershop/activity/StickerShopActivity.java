/*
 * Shows the sticker shop list and opens a detail page over it when a group is tapped. onCreate
 * reads the launch extras and styles the window from styleType. On a fresh start it then adds an
 * AllPosterFragment built with the resulting backgroundType. Group clicks arrive through
 * onGroupClick, which stacks a DetailFragment on the same container with a back stack entry, and
 * poster dismissal pops that entry. The launch flags read once in onCreate are reused unchanged
 * for every detail page, except backgroundType, which applyStyle may rewrite.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.welnono.AllPosterFragment;
import fragment.DetailFragment;

import entity.StickerGroup;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

import callbacks.GroupClickListener;

import listener.PosterDialogListener;

import k6.ShopPrefs;

public class StickerShopActivity extends AppCompatActivity implements GroupClickListener, PosterDialogListener {
    private int backgroundType = 0;
    private ConstraintLayout rootLayout;
    private LinearLayout backgroundLayout;
    private boolean fullScreen = false;
    /**
     * Read from ShopPrefs.KEY_KEEP_STYLE and passed to DetailFragment in the same argument slot
     * that StickerShowActivity fills from that key.
     */
    private boolean selectable = false;
    private String styleType = "default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_sticker_shop);
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            fullScreen = intent.getBooleanExtra(ShopPrefs.KEY_IMMERSIVE, false);
            selectable = intent.getBooleanExtra(ShopPrefs.KEY_KEEP_STYLE, false);
            // When this extra is absent, styleType becomes null and applyStyle changes nothing,
            // leaving backgroundType at its launch value.
            styleType = intent.getStringExtra("key_shop_style_type");
        }
        rootLayout = findViewById(IdRes.shop_root);
        backgroundLayout = findViewById(IdRes.shop_background);
        // Runs before the fragment is built so the fragment gets the backgroundType that matches
        // the chosen style. It also runs on every creation, because a recreated activity gets a
        // new window whose flags must be set again.
        applyStyle();
        // Skipped on recreation because the FragmentManager restores the list and any detail
        // fragments itself; adding again would stack a duplicate list.
        if (savedInstanceState == null) {
            FragmentManager fragmentMannager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentMannager.beginTransaction();
            AllPosterFragment allPosterFragment = AllPosterFragment.newInstance(backgroundType, true, selectable, fullScreen, styleType);
            fragmentTransaction.add(IdRes.shop_container, allPosterFragment);
            fragmentTransaction.commit();
        }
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
            // The bars are colored from the nav_bar and status_bar resources, and the light-icon
            // flags are added only for backgroundType 0.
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
            window.setNavigationBarColor(androidx.core.content.ContextCompat.getColor(this, backgroundType == 0 ? ColorRes.nav_bar_light
                    : ColorRes.nav_bar_dark));
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, backgroundType == 0 ? ColorRes.status_bar_light
                    : ColorRes.status_bar_dark));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    private void applyStyle() {
        // The immersive branch pads rootLayout, while the non-immersive branch makes
        // backgroundLayout fit system windows. Any other style value, including null, changes
        // nothing.
        if ("default".equals(styleType)) {
            backgroundType = 1;
            backgroundLayout.setBackgroundColor(getResources().getColor(ColorRes.background_dark));
            if (fullScreen) {
                ShopPrefs.applySystemBarColor(this, ColorRes.background_dark);
                ShopPrefs.applyTopPadding(rootLayout, ShopPrefs.getStatusBarHeight(this));
            } else {
                backgroundLayout.setFitsSystemWindows(true);
                setupWindowFlags();
            }
        } else if ("white".equals(styleType)) {
            backgroundType = 0;
            backgroundLayout.setBackgroundColor(getResources().getColor(ColorRes.background_light));
            if (fullScreen) {
                ShopPrefs.applySystemBarColor(this, ColorRes.background_light);
                ShopPrefs.applyTopPadding(rootLayout, ShopPrefs.getStatusBarHeight(this));
            } else {
                backgroundLayout.setFitsSystemWindows(true);
                setupWindowFlags();
            }
        }
    }

    @Override
    public void onGroupClick(StickerGroup sticker) {
        FragmentManager fragmentMannager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentMannager.beginTransaction();
        // Each click builds a new DetailFragment from the group's name and the launch-time flags.
        DetailFragment detailFragment = DetailFragment.newInstance(backgroundType, sticker.getGroupName(), selectable, fullScreen);
        // add rather than replace keeps the list fragment alive underneath, so popping the entry
        // returns to it.
        fragmentTransaction.add(IdRes.shop_container, detailFragment);
        // The named entry lets system back, or popBackStack in onPosterDismissed, remove the
        // detail page. Each click pushes one more entry.
        fragmentTransaction.addToBackStack("shop2detail");
        fragmentTransaction.commit();
    }

    /**
     * popBackStack is asynchronous, and it does nothing if no detail page has been pushed.
     */
    @Override
    public void onPosterDismissed() {
        // Unlike the other shop screens, dismissing a poster here neither finishes nor delivers a
        // result. It only pops the fragment back stack.
        getSupportFragmentManager().popBackStack();
    }
}
