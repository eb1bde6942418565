/*
 * Hosts the poster picker: onCreate reads theme, selection and mode extras, adds an
 * AllPosterFragment on a first launch, binds the back button and then sets up the window either
 * for immersive display or through configureSystemBars. Every exit path (the back button, the back
 * key and the dialog dismissal) goes through the held PosterFragment's finishWithSelection with
 * the intent's selectPath, so the activity never calls finish itself.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import b6.ColorRes;
import b6.IdRes;
import b6.LayoutRes;
import app.welnono.AllPosterFragment;
import app.welnono.PosterFragment;
import listener.PosterDialogListener;
import k6.ShopPrefs;

public class AllPosterActivity extends AppCompatActivity implements View.OnClickListener, PosterDialogListener {
    private AppCompatImageView backButton;
    private PosterFragment posterFragment;
    private LinearLayout rootLayout;
    // 0: white style, 1: dark style
    private int backgroundType = 0;
    private int selectPosition;
    private String selectPath;
    private String styleType = "default";
    private int requestCode = -1;
    private boolean immersiveMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.LAYOUT_POSTER_SHOP);
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            selectPosition = intent.getIntExtra("selectPosition", -1);
            selectPath = intent.getStringExtra("selectPath");
            styleType = intent.getStringExtra(ShopPrefs.KEY_STYLE_TYPE);
            requestCode = intent.getIntExtra(ShopPrefs.KEY_REQUEST_CODE, -1);
            immersiveMode = intent.getBooleanExtra(ShopPrefs.KEY_FROM_OTHER, false);
        }
        // A null bundle means a first launch; after recreation the FragmentManager restores the
        // earlier fragments, so adding one here again would stack a second copy in the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            AllPosterFragment fragment = AllPosterFragment.newInstance(backgroundType, true, true, immersiveMode, styleType);
            transaction.add(IdRes.FRAGMENT_CONTAINER, fragment);
            // commit only schedules the transaction, so the findFragmentById lookup in
            // setupFragment, later in this same onCreate, does not yet see this fragment.
            transaction.commit();
        }
        bindViews();
        setupFragment();
    }

    private void setupFragment() {
        // Immersive mode tints the bars with the immersive colour and pads rootLayout by the
        // status bar height instead of relying on fitsSystemWindows.
        if (immersiveMode) {
            ShopPrefs.applySystemBarColor(this, ColorRes.IMMERSIVE_BACKGROUND);
            if (immersiveMode) {
                ShopPrefs.applyTopPadding(rootLayout, ShopPrefs.getStatusBarHeight(this));
            }
        } else {
            rootLayout.setFitsSystemWindows(true);
            configureSystemBars();
        }
        // Reuses a PosterFragment restored into the container, so the back handlers reach the live
        // instance rather than a new one.
        if (getSupportFragmentManager().findFragmentById(IdRes.FRAGMENT_CONTAINER) instanceof PosterFragment) {
            posterFragment = (PosterFragment) getSupportFragmentManager().findFragmentById(IdRes.FRAGMENT_CONTAINER);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        posterFragment = PosterFragment.newInstance(backgroundType, false, -1,
                styleType, requestCode, false, true, false, true, "", 0, false);
        transaction.add(IdRes.FRAGMENT_CONTAINER, posterFragment);

        transaction.commit();
    }

    private void configureSystemBars() {
        Window window = getWindow();
        // A fullscreen or translucent-navigation window would not show the bar colours set below,
        // so both flags are cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Bits are only ORed into the current flags, so anything already set, including a
        // light-bar flag, is kept.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        if (backgroundType == 0) {
            // The white theme (0) gets dark bar icons; the navigation-bar variant exists only from
            // API 26.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        // These let content lay out behind both bars; fitsSystemWindows on rootLayout, set just
        // before this call, pads it back out of them.
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(ContextCompat.getColor(this, backgroundType == 0 ? ColorRes.NAV_BAR_WHITE : ColorRes.NAV_BAR_DARK));
        window.setStatusBarColor(ContextCompat.getColor(this, backgroundType == 0 ? ColorRes.STATUS_BAR_WHITE : ColorRes.STATUS_BAR_DARK));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    private void bindViews() {
        backButton = findViewById(IdRes.POSTER_BACK_BUTTON);
        rootLayout = findViewById(IdRes.ROOT_LAYOUT);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.POSTER_BACK_BUTTON) {
            if (posterFragment != null) {
                posterFragment.finishWithSelection(selectPath, true);
            }
        }
    }

    @Override
    public void onPosterDismissed() {
        if (posterFragment != null) {
            posterFragment.finishWithSelection(selectPath, false);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the activity directly; the fragment
        // decides, and with no fragment the key does nothing.
        if (posterFragment != null) {
            posterFragment.finishWithSelection(selectPath, true);
        }
    }
}
