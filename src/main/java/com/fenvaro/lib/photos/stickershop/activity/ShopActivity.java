/*
 * Builds the shop home: readIntent picks up the style, the from-other flag and the follow-system
 * flag, and a one-page ViewPager is given a StyleFragmentAdapter built from those values. The
 * style then colours the root and container and sets up the window bars. The activity implements
 * GroupClickListener, and onGroupClick turns a tapped group into an intent that carries the theme,
 * the from-other flag and the group name. themeIndex is shared state: the style branch in onCreate
 * sets it before configureSystemBars reads it.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import entity.StickerGroup;
import b6.ColorRes;
import b6.IdRes;
import b6.LayoutRes;
import callbacks.GroupClickListener;
import app.welnono.AllPosterFragment;
import k6.ShopPrefs;

/**
 * Sticker shop home. It shows a single page of AllPosterFragment, and picking a group opens
 * StickerShowActivity.
 */
public class ShopActivity extends AppCompatActivity implements GroupClickListener {
    private final String TAG = ShopActivity.class.getSimpleName();
    private ConstraintLayout rootLayout;
    private FrameLayout containerLayout;
    private ViewPager viewPager;
    private String styleType = "default";
    /**
     * From KEY_FROM_OTHER; true colours the bars through ShopPrefs instead of fitsSystemWindows
     * and configureSystemBars, and the flag is forwarded both to the page and to the next
     * activity.
     */
    private boolean fromOther = false;

    // 0: white style, 1: dark style
    int themeIndex = 0;
    /**
     * Defaults to true when the extra is missing; it is only passed on to the page.
     */
    private boolean followSystem = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.LAYOUT_SHOP);
        // readIntent must run before the adapter is built, since the adapter copies styleType,
        // fromOther and followSystem at construction.
        readIntent();
        rootLayout = findViewById(IdRes.SHOP_ROOT_LAYOUT);
        containerLayout = findViewById(IdRes.SHOP_CONTAINER);
        viewPager = findViewById(IdRes.VIEW_PAGER);
        StyleFragmentAdapter adapter = new StyleFragmentAdapter(getSupportFragmentManager(), styleType, fromOther, followSystem);
        viewPager.setAdapter(adapter);
        // For "default", themeIndex is 1 and both layouts turn dark; for "white" it is 0. A null
        // or other style skips both branches, leaving themeIndex 0 and the window untouched.
        if ("default".equals(styleType)) {
            themeIndex = 1;
            containerLayout.setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND_DARK));
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND_DARK));
            if (fromOther) {
                ShopPrefs.applySystemBarColor(this, ColorRes.BACKGROUND_DARK);
                applyBackgroundColor(containerLayout, ShopPrefs.getStatusBarHeight(this));
            } else {
                // fitsSystemWindows pads the root clear of the bars that configureSystemBars lets
                // content draw behind.
                rootLayout.setFitsSystemWindows(true);
                configureSystemBars();
            }
        } else if ("white".equals(styleType)) {
            themeIndex = 0;
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND_WHITE));
            containerLayout.setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND_WHITE));
            if (fromOther) {
                ShopPrefs.applySystemBarColor(this, ColorRes.BACKGROUND_WHITE);
                applyBackgroundColor(containerLayout, ShopPrefs.getStatusBarHeight(this));
            } else {
                rootLayout.setFitsSystemWindows(true);
                configureSystemBars();
            }
        }
    }

    public void applyBackgroundColor(final View view, final int height) {

    }


    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the key is absent, replacing the "default" initial
            // value.
            styleType = intent.getStringExtra("key_shop_style_type");
            fromOther = intent.getBooleanExtra(ShopPrefs.KEY_FROM_OTHER, false);
            followSystem = intent.getBooleanExtra("key_is_follow_system", true);
        }
    }


    private void configureSystemBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Only ORs bits in; themeIndex 0 adds light-bar flags for dark icons, the navigation one
        // only from API 26.
        int flags = getWindow().getDecorView().getSystemUiVisibility();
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
        // The white theme colours both bars with BACKGROUND_WHITE, the same colour given to the
        // layouts, while the dark theme uses the dedicated bar colours.
        window.setNavigationBarColor(ContextCompat.getColor(this, themeIndex == 0 ? ColorRes.BACKGROUND_WHITE : ColorRes.NAV_BAR_DARK));
        window.setStatusBarColor(ContextCompat.getColor(this, themeIndex == 0 ? ColorRes.BACKGROUND_WHITE : ColorRes.STATUS_BAR_DARK));
        // From API 28 the window may extend into short-edge cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }


    @Override
    public void onGroupClick(StickerGroup group) {
        Intent intent = new Intent(ShopActivity.this, StickerShowActivity.class);
        String groupName = group.getGroupName();
        // The style maps to a background type for the next screen: "default" to 1 and "white" to
        // 0; any other style adds no such extra.
        if ("default".equals(styleType)) {
            intent.putExtra("key-background-type", 1);
        } else if ("white".equals(styleType)) {
            intent.putExtra("key-background-type", 0);
        }
        // KEY_RETURN_RESULT is set to false, matching the plain startActivity below, which expects
        // no result.
        intent.putExtra(ShopPrefs.KEY_RETURN_RESULT, false);
        intent.putExtra(ShopPrefs.KEY_FROM_OTHER, fromOther);
        intent.putExtra("key-group-name", groupName);
        startActivity(intent);
    }

    /**
     * getCount is fixed at 1, so exactly one AllPosterFragment page exists.
     */
    public class StyleFragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * These are copies taken at construction; later changes to the activity's fields do not
         * reach pages the adapter creates.
         */
        private String styleType;
        private boolean fromOther;
        private boolean followSystem;

        public StyleFragmentAdapter(@NonNull FragmentManager fm, String styleType
                , boolean fromOther, boolean followSystem) {
            super(fm);
            this.styleType = styleType;
            this.fromOther = fromOther;
            this.followSystem = followSystem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each call builds a new AllPosterFragment that is set up only through its argument
            // bundle.
            Fragment fragment = new AllPosterFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(ShopPrefs.KEY_FROM_OTHER, fromOther);
            // The raw style string, possibly null, is passed along; the background type below maps
            // any value other than "default", null included, to 0.
            bundle.putString("key_shop_style_type", styleType);
            // The page draws its own background from the background type: 1 dark, 0 white.
            bundle.putInt("key-background-type", "default".equals(styleType) ? 1 : 0);
            bundle.putBoolean("key_is_follow_system", followSystem);
            // The initial select position is fixed at 1 for the single page.
            bundle.putInt("key_init_select_position", 1);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

}
