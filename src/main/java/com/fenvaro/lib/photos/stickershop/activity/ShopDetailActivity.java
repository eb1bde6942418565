/*
 * Shows the detail page of a shop item and relays the editor's result. onCreate reads the intent
 * and binds the root and container; then setupFragment applies the style, adds or reuses a
 * StickerDetailFragment and fetches an optional ResultHandler from the registry. When the caller
 * asked for a result, a successful matching activity result is returned with the fragment's local
 * path and the screen closes; otherwise the handler receives it. readIntent may replace the style
 * with the app theme, and applyStyle sets themeIndex before both configureSystemBars and the
 * fragment read it.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import b6.ColorRes;
import b6.IdRes;
import b6.LayoutRes;
import app.welnono.StickerDetailFragment;
import app.editor.ResultHandler;
import i6.ResultHandlerProvider;
import i6.ResultHandlerRegistry;
import k6.ShopPrefs;

public class ShopDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = ShopDetailActivity.class.getSimpleName();
    private String itemId = "";
    private String shopType = "free";
    private String styleType = "default";
    private String shopKey;
    private String collageKey;
    private int collageType = 0;
    private int position = 0;
    /**
     * Request code from the intent, -1 when absent; onActivityResult only acts on results carrying
     * this same code.
     */
    private int requestCode = -1;
    private StickerDetailFragment detailFragment;
    // 0: white style, 1: dark style
    int themeIndex = 0;
    private LinearLayout rootLayout;
    private FrameLayout containerLayout;
    private boolean isFromOther = false;
    /**
     * From KEY_RETURN_RESULT, falling back to its own initial false; true keeps the intent's style
     * and makes onActivityResult hand the local path back to the caller.
     */
    private boolean returnResult = false;
    private boolean isDarkMode = false;
    private ResultHandler resultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.LAYOUT_SHOP_DETAIL);
        readIntent();
        bindViews();
        setupFragment();
    }

    private void readIntent() {
        Intent intent = getIntent();
        itemId = intent.getStringExtra(ShopPrefs.KEY_ITEM_ID);
        shopType = intent.getStringExtra(ShopPrefs.KEY_SHOP_TYPE);
        styleType = intent.getStringExtra(ShopPrefs.KEY_STYLE_TYPE);
        collageType = intent.getIntExtra(ShopPrefs.KEY_COLLAGE_TYPE, 2);
        position = intent.getIntExtra(ShopPrefs.KEY_POSITION, 0);
        shopKey = intent.getStringExtra(ShopPrefs.KEY_SHOP_KEY);
        requestCode = intent.getIntExtra(ShopPrefs.KEY_REQUEST_CODE, -1);
        isFromOther = intent.getBooleanExtra(ShopPrefs.KEY_FROM_OTHER, false);
        returnResult = intent.getBooleanExtra(ShopPrefs.KEY_RETURN_RESULT, returnResult);
        // collageKey joins a prefix chosen by shopType with collageType: shopType "poster" with no
        // collage extra gives "posterCollage2", and shop types other than poster and splicing,
        // null included, give an empty key.
        if ("poster".equals(shopType)) {
            collageKey = "posterCollage" + collageType;
        } else if ("splicing".equals(shopType)) {
            collageKey = "splicingCollage" + collageType;
        } else {
            collageKey = "";
        }
        // Unless a result is to be returned, the intent's style is discarded and taken from app
        // settings: from the system night mode when ShopPrefs.isFollowSystem is true, otherwise
        // from ShopPrefs.getTheme.
        if (!returnResult) {
            isDarkMode = ShopPrefs.isFollowSystem();
            if (isDarkMode) {
                // Masking uiMode isolates the night bits; only UI_MODE_NIGHT_YES selects the dark
                // "default" style, so an undefined night mode falls to "white".
                int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                    // Night mode is active, we're using dark theme
                    styleType = "default";
                } else {
                    // Night mode is not active, we're using the light theme
                    styleType = "white";
                }
            } else {
                styleType = ShopPrefs.getTheme();
            }
            if ("white".equals(styleType)) {
                themeIndex = 0;
            } else if ("default".equals(styleType)) {
                themeIndex = 1;
            }
        }
    }


    private void configureSystemBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        // Bits are only added to the current flags; themeIndex 0 gets dark icons on light bars,
        // the navigation one only from API 26.
        if (themeIndex == 0) {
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
        window.setNavigationBarColor(ContextCompat.getColor(this, themeIndex == 0 ? ColorRes.NAV_BAR_WHITE : ColorRes.NAV_BAR_DARK));
        window.setStatusBarColor(ContextCompat.getColor(this, themeIndex == 0 ? ColorRes.STATUS_BAR_WHITE : ColorRes.STATUS_BAR_DARK));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    private void setupFragment() {
        // Styling first fixes themeIndex, which newInstance receives below.
        applyStyle();
        Fragment restored = getSupportFragmentManager().findFragmentById(IdRes.DETAIL_CONTAINER);
        // After recreation the restored fragment is kept, so the container never holds two detail
        // fragments.
        if (restored instanceof StickerDetailFragment) {
            detailFragment = (StickerDetailFragment) restored;
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            detailFragment = StickerDetailFragment.newInstance(themeIndex, collageKey, position, shopType,
                    requestCode, collageType, isFromOther, styleType, shopKey, returnResult);
            transaction.add(IdRes.DETAIL_CONTAINER, detailFragment);
            transaction.commit();
        }
        // The handler is optional. While it is null, onActivityResult skips the handler call,
        // but the returnResult path still runs.
        ResultHandlerProvider provider = ResultHandlerRegistry.getProvider();
        if (provider != null) {
            resultHandler = provider.getResultHandler();
        }
    }

    private void bindViews() {
        containerLayout = findViewById(IdRes.DETAIL_CONTAINER);
        rootLayout = findViewById(IdRes.DETAIL_ROOT_LAYOUT);
    }

    private void applyStyle() {
        if ("default".equals(styleType)) {
            themeIndex = 1;
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND_DARK));
            // From another screen only the bar colours change and rootLayout is not padded;
            // otherwise fitsSystemWindows and configureSystemBars take over.
            if (isFromOther) {
                ShopPrefs.applySystemBarColor(this, ColorRes.BACKGROUND_DARK);
            } else {
                rootLayout.setFitsSystemWindows(true);
                configureSystemBars();
            }
        } else if ("white".equals(styleType)) {
            themeIndex = 0;
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND_WHITE));
            if (isFromOther) {
                ShopPrefs.applySystemBarColor(this, ColorRes.BACKGROUND_WHITE);
            } else {
                rootLayout.setFitsSystemWindows(true);
                configureSystemBars();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold: an OK result, non-null data, the code given in the intent
        // (the parameter shadows the field, hence this.requestCode) and a fragment to read the
        // local path from.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == this.requestCode && detailFragment != null) {
                // With returnResult, the local path is sent back under key_local_path and the
                // screen finishes; the handler is then never called.
                if (returnResult) {
                    Intent intent = new Intent();
                    intent.putExtra("key_local_path", detailFragment.getLocalPath());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (resultHandler != null) {
                    // Otherwise the handler gets the position, request code, data, shop type,
                    // final style and local path, and the activity stays open.
                    resultHandler.handleEditorResult(this, position, requestCode, data, shopType, styleType, detailFragment.getLocalPath());
                }
            }
        }
    }
}
