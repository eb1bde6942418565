/*
 * Shows the posters of one group: onCreate reads the group name, selection path, show-all,
 * immersive and style extras, binds the views and calls setupFragment. setupFragment first applies
 * the style, which fixes backgroundType and the window bars, and only then adds or reuses the
 * PosterFragment, so the fragment gets the settled theme. The back button, back key and dialog
 * dismissal all leave through the fragment's finishWithSelection.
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
import app.welnono.PosterFragment;
import listener.PosterDialogListener;
import k6.ShopPrefs;

public class PosterShopActivity extends AppCompatActivity implements View.OnClickListener, PosterDialogListener {
    private AppCompatImageView backButton;
    private AppCompatTextView titleView;
    private PosterFragment posterFragment;
    /**
     * rootLayout carries the bar padding or fitsSystemWindows, while contentLayout carries the
     * background colour.
     */
    private LinearLayout rootLayout, contentLayout;
    // 0: white style, 1: dark style
    private int backgroundType = 0;
    private boolean immersiveMode = false;
    private int selectPosition;
    private String groupName;
    private String selectPath;
    private String styleType = "default";
    private final int layoutVariant = 1;

    /**
     * Read from KEY_SHOW_ALL and passed straight to the fragment; false when absent.
     */
    private boolean showAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.LAYOUT_POSTER_SHOP);
        Intent intent = getIntent();
        if (intent != null) {
            showAll = intent.getBooleanExtra(ShopPrefs.KEY_SHOW_ALL, false);
            backgroundType = intent.getIntExtra("key-background-type", 0);
            selectPosition = intent.getIntExtra("selectPosition", -1);
            groupName = intent.getStringExtra("groupName");
            selectPath = intent.getStringExtra("selectPath");
            immersiveMode = intent.getBooleanExtra(ShopPrefs.KEY_FROM_OTHER, false);
            // When the extra is absent, this replaces the "default" initial value with null, and
            // applyStyle then leaves every view and the window unstyled.
            styleType = intent.getStringExtra("key_shop_style_type");
        }
        bindViews();
        setupFragment();
    }

    private void setupFragment() {
        // applyStyle runs before the fragment is created because it may overwrite backgroundType,
        // which newInstance receives.
        applyStyle();
        // A PosterFragment restored after recreation is reused, so only one sits in the container.
        if (getSupportFragmentManager().findFragmentById(IdRes.FRAGMENT_CONTAINER) instanceof PosterFragment) {
            posterFragment = (PosterFragment) getSupportFragmentManager().findFragmentById(IdRes.FRAGMENT_CONTAINER);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // groupName may be null when the extra is missing; it is passed through as is.
        posterFragment = PosterFragment.newInstance(backgroundType, true, -1, styleType, layoutVariant,
                immersiveMode, false, showAll, false, groupName, -1, false);
        transaction.add(IdRes.FRAGMENT_CONTAINER, posterFragment);
        transaction.commit();
    }

    private void configureSystemBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        // 0 means the white theme: light-bar flags make the icons dark, the navigation one only
        // from API 26. Bits are ORed into the current flags and never cleared here.
        if (backgroundType == 0) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        // Lets content lay out behind both bars; rootLayout's fitsSystemWindows, set before this
        // call, keeps it clear of them.
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        // Without this flag the bar colours set below are not drawn.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(this, backgroundType == 0 ? ColorRes.NAV_BAR_WHITE : ColorRes.NAV_BAR_DARK));
        window.setStatusBarColor(ContextCompat.getColor(this, backgroundType == 0 ? ColorRes.STATUS_BAR_WHITE : ColorRes.STATUS_BAR_DARK));
        // From API 28 the window may extend into short-edge cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    private void bindViews() {
        backButton = findViewById(IdRes.POSTER_BACK_BUTTON);
        titleView = findViewById(IdRes.POSTER_TITLE_VIEW);
        rootLayout = findViewById(IdRes.ROOT_LAYOUT);
        contentLayout = findViewById(IdRes.POSTER_CONTENT_LAYOUT);
        backButton.setOnClickListener(this);
    }

    private void applyStyle() {
        if ("default".equals(styleType)) {
            // Dark style: the back icon is tinted white and only contentLayout, not rootLayout,
            // gets the dark background.
            backgroundType = 1;
            backButton.setColorFilter(Color.WHITE);
            contentLayout.setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND_DARK));
            titleView.setTextColor(Color.WHITE);
            // Immersive mode colours the bars and pads rootLayout by the status bar height;
            // otherwise fitsSystemWindows plus configureSystemBars handle the bars.
            if (immersiveMode) {
                ShopPrefs.applySystemBarColor(this, ColorRes.BACKGROUND_DARK);
                ShopPrefs.applyTopPadding(rootLayout, ShopPrefs.getStatusBarHeight(this));
            } else {
                rootLayout.setFitsSystemWindows(true);
                configureSystemBars();
            }
        } else if ("white".equals(styleType)) {
            // White style: the tint is removed so the icon shows its own colours, and the title is
            // black.
            backgroundType = 0;
            backButton.clearColorFilter();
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

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.POSTER_BACK_BUTTON) {
            // The back button and the back key both pass true; with no fragment the tap is
            // ignored.
            if (posterFragment != null) {
                posterFragment.finishWithSelection(selectPath, true);
            }
        }
    }

    @Override
    public void onPosterDismissed() {
        // Dialog dismissal passes false instead.
        if (posterFragment != null) {
            posterFragment.finishWithSelection(selectPath, false);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so only the fragment can end this screen.
        if (posterFragment != null) {
            posterFragment.finishWithSelection(selectPath, true);
        }
    }
}
