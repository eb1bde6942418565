/*
 * Drives a shop screen built from a tab strip, a vertical pager of five child pages and three
 * horizontal group recyclers above it (poster, cutout and splicing). onCreate reads the arguments
 * and any saved state. onViewCreated binds the views and calls applyTheme, which rebuilds the
 * recyclers and then the pager, in that order, because setupViewPager reads the splicing adapter's
 * selection. Choosing a group in a recycler stores its position, name and size in fields and
 * forwards them to ShopPagerAdapter. Page changes pick the recycler to show. Slide callbacks from
 * the pager collapse the current recycler by animating its height and restore it when the slide
 * ends. Selections and the page index are saved and restored through the instance-state bundle.
 */
package app.editor.cutout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvaro.cutoutbackgroud.fragment.ShopCutoutBackgroundFragment;
import com.fenvaro.lib.photos.stickershop.view.VerticalViewPager;
import com.google.android.material.tabs.TabLayout;

import app.welnono.AllPosterFragment;
import app.welnono.WelnoNoFragment;
import app.welnono.PosterFragment;
import app.welnono.SplicingFragment;

import adapter.PosterListAdapter;
import adapter.SplicingListAdapter;

import model.PosterGroups;
import model.SplicingGroups;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import photoeditor.plus.nuts.R;

import k6.ShopPrefs;
import util.SpacingItemDecoration;

public class StickerShopFragment extends Fragment implements PosterListAdapter.PosterItemListener, SplicingListAdapter.SplicingItemListener, CutoutListAdapter.CutoutItemListener, VerticalViewPager.OnSlideListener, ViewPager.OnPageChangeListener {
    private final String tag = "ShopFragment";
    /**
     * Read from the arguments and passed to the poster, splicing and other child pages.
     */
    private boolean isPremium = false;
    private RecyclerView posterRecycler;
    private RecyclerView splicingRecycler;
    private RecyclerView cutoutRecycler;
    private TabLayout tabLayout;
    private VerticalViewPager viewPager;
    private CutoutListAdapter cutoutAdapter;
    private PosterListAdapter posterAdapter;
    private SplicingListAdapter splicingAdapter;
    private ShopPagerAdapter pagerAdapter;
    private ViewGroup rootLayout;
    private ConstraintLayout mainLayout;
    private List<ShopCategory> categories;
    private String themeName = "default";
    /**
     * themeMode is 1 for the "default" theme and 0 for "white". interceptSize comes from the
     * arguments or saved state and is handed to the cutout background page.
     */
    private int themeMode = 1, interceptSize;
    private boolean isCustom = false;

    /**
     * Set to "posterCollage" plus the image size when a poster is chosen. It is also overwritten
     * with a StickerGroup name when a cutout group is chosen. Saved under "key-group-name".
     */
    private String posterGroupName = "";
    private int posterImageSize = 0;
    private int splicingImageSize = 0;
    private int splicingPosition = 0;
    private String savedPosterGroupName = "";
    private String splicingGroupName = "";
    /**
     * isFirstLoad stays true until a poster or splicing group is chosen, and it is passed to
     * PosterFragment.
     */
    private boolean isFirstLoad = true, followSystem = false, isRestored = false;
    /**
     * pagerPosition is the last selected page. The three item positions remember each recycler's
     * selection. initSelectPosition is the page opened after setup. currentTabIndex picks the
     * recycler for the slide hide and show.
     */
    private int pagerPosition = 0, posterPosition = 0, initSelectPosition = 0, cutoutPosition = 0, currentTabIndex;
    /**
     * These heights stay 0 until the first onSlideStart measures them, and they are the targets of
     * the height animations.
     */
    private int cutoutHeight, posterHeight, splicingHeight;

    /**
     * Reapplies the stored selection to the recycler of the given page. Page 0 is poster, 1 is
     * cutout and 2 is splicing, matching the fragment order in setupViewPager; any other page does
     * nothing. The extra restore call runs first, and only when the fragment was recreated from
     * saved state.
     */
    private void restoreTabPosition(int pagerPosition) {
        if (pagerPosition == 0) {
            if (isRestored)
                posterAdapter.restoreSelectedPosition(posterPosition);
            posterAdapter.setSelectedPosition(posterPosition);
        } else if (pagerPosition == 1) {
            if (isRestored)
                cutoutAdapter.setSelectedIndex(cutoutPosition);
            cutoutAdapter.selectIndex(cutoutPosition);

        } else if (pagerPosition == 2) {
            if (isRestored)
                splicingAdapter.restoreSelectedPosition(splicingPosition);
            splicingAdapter.setSelectedPosition(splicingPosition);
        }
    }

    /**
     * Keys match newInstance. A missing interceptSize keeps the current value, while followSystem
     * and initSelectPosition fall back to false and 0.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isPremium = bundle.getBoolean(ShopPrefs.KEY_IS_PREMIUM, false);
            followSystem = bundle.getBoolean("key_is_follow_system");
            initSelectPosition = bundle.getInt("key_init_select_position");
            // Later, in onCreate, a saved-state value overrides this one.
            interceptSize = bundle.getInt("key_intercept_Size", interceptSize);
        }
    }


    /**
     * Acts only when the visibility changes: it sets the target visibility, then grows the height
     * from 0 to height. Called with View.GONE it serves as an immediate hide. With a height of 0
     * (before the first slide) the animation is 0 to 0 and the listener applies nothing.
     */
    private void animateShow(@NonNull RecyclerView view, int height, int visible) {
        if (view.getVisibility() != visible) {
            view.setVisibility(visible);
            ValueAnimator valueAnimatorShow = ValueAnimator.ofInt(0, height);
            valueAnimatorShow.addUpdateListener(new RecyclerHeightListener(view));
            valueAnimatorShow.start();
        }
    }

    /**
     * Shrinks the height to 0 and sets GONE in onAnimationEnd. Because the listener skips 0, the
     * view keeps a small height until GONE removes it; for example, 300 shrinks toward 1 and then
     * disappears.
     */
    private void animateHide(@NonNull RecyclerView view, int height) {
        if (view.getVisibility() != View.GONE) {
            ValueAnimator valueAnimatorHide = ValueAnimator.ofInt(height, 0);
            valueAnimatorHide.addUpdateListener(new RecyclerHeightListener(view));
            valueAnimatorHide.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
            valueAnimatorHide.start();
        }
    }


    /**
     * applyTheme can run again through setTheme on the same recycler. The decoration count check
     * stops the spacing from stacking, while the layout manager and adapter are replaced each time
     * with the current theme.
     */
    private void setupCutoutRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false);
        int space = (int) getContext().getResources().getDimension(R.dimen.sticer_poster_decoration);
        if (cutoutRecycler.getItemDecorationCount() == 0)
            cutoutRecycler.addItemDecoration(new SpacingItemDecoration(space,
                    -1));
        cutoutRecycler.setLayoutManager(layoutManager);
        // Items come from StickerGroup.getGroups, so adapter positions index the same list that
        // onItemChanged reads.
        cutoutAdapter = new CutoutListAdapter(getContext(), StickerGroup.getGroups(), this, themeName);
        cutoutRecycler.setAdapter(cutoutAdapter);
    }


    /**
     * Same pattern as the cutout recycler, filled from PosterGroups.
     */
    private void setupPosterRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false);
        int space = (int) getContext().getResources().getDimension(R.dimen.sticer_poster_decoration);
        if (posterRecycler.getItemDecorationCount() == 0)
            posterRecycler.addItemDecoration(new SpacingItemDecoration(space,
                    -1));
        posterRecycler.setLayoutManager(layoutManager);
        posterAdapter = new PosterListAdapter(getContext(), PosterGroups.getGroups(), this, themeName);
        posterRecycler.setAdapter(posterAdapter);
    }

    /**
     * Same pattern, filled from SplicingGroups. It must run before setupViewPager, which reads
     * this adapter's selection.
     */
    private void setupSplicingRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false);
        int space = (int) getContext().getResources().getDimension(R.dimen.sticer_poster_decoration);
        if (splicingRecycler.getItemDecorationCount() == 0)
            splicingRecycler.addItemDecoration(new SpacingItemDecoration(space,
                    -1));
        splicingRecycler.setLayoutManager(layoutManager);
        splicingAdapter = new SplicingListAdapter(getContext(), SplicingGroups.getGroups(), this, themeName);
        splicingRecycler.setAdapter(splicingAdapter);
    }

    private void setupViewPager(Bundle bundle) {
        categories = ShopCategory.createCategories();
        List<Fragment> fragments = new ArrayList<>();

        List<SplicingGroups> splicingGroups = SplicingGroups.getGroups();
        int splicingCenterIndex = splicingAdapter.getSelectedPosition();
        // The splicing page starts from the adapter's selected group. For example, an image size
        // of 4 gives "splicingCollage4".
        splicingGroupName = "splicingCollage" + splicingGroups.get(splicingCenterIndex).getImageSize();
        splicingImageSize = splicingGroups.get(splicingCenterIndex).getImageSize();

        // Fresh child pages are built every time. When a saved bundle exists, any pages the child
        // fragment manager has already restored replace them, so the pager reuses those instances
        // instead of adding duplicates. setTheme passes null, which always yields new pages.
        ShopCutoutBackgroundFragment cutoutBackgroundFragment = ShopCutoutBackgroundFragment.newInstance(0, 0, themeName, interceptSize, true);
        PosterFragment posterFragment = PosterFragment.newInstance(themeMode, false, -1, themeName, 4, false, isFirstLoad, isPremium, isCustom, posterGroupName, posterImageSize, followSystem);
        SplicingFragment splicingFragment = SplicingFragment.newInstance(themeMode, splicingGroupName,
                false, -1, splicingImageSize, themeName, 6, isPremium, isCustom);
        WelnoNoFragment welnoNoFragment = WelnoNoFragment.newInstance(themeMode, -1, false, -1, 2, themeName, 5, isPremium, isCustom, followSystem);
        AllPosterFragment allPosterFragment = AllPosterFragment.newInstance(themeMode, false, false, isPremium, themeName);

        if (bundle != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof ShopCutoutBackgroundFragment) {
                    cutoutBackgroundFragment = (ShopCutoutBackgroundFragment) fragment;
                } else if (fragment instanceof PosterFragment) {
                    posterFragment = (PosterFragment) fragment;
                } else if (fragment instanceof SplicingFragment) {
                    splicingFragment = (SplicingFragment) fragment;
                } else if (fragment instanceof WelnoNoFragment) {
                    welnoNoFragment = (WelnoNoFragment) fragment;
                } else if (fragment instanceof AllPosterFragment) {
                    allPosterFragment = (AllPosterFragment) fragment;
                }
            }
        }

        // This order fixes page indices 0 to 4, which restoreTabPosition and onPageSelected rely
        // on.
        fragments.add(posterFragment);
        fragments.add(cutoutBackgroundFragment);
        fragments.add(splicingFragment);
        fragments.add(welnoNoFragment);
        fragments.add(allPosterFragment);

        pagerAdapter = new ShopPagerAdapter(getChildFragmentManager(), 1, fragments);
        viewPager.setAdapter(pagerAdapter);

        // Removing before adding keeps repeated setups from registering this listener twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager creates one tab per page. Each tab gets a theme-specific custom view
        // whose label comes from categories at the same index, so categories needs at least as
        // many entries as there are tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View mTabView;
            if ("default".equals(themeName)) {
                mTabView = LayoutInflater.from(getContext()).inflate(R.layout.sticker_edit_center_tab_item_view_default, null);
            } else {
                mTabView = LayoutInflater.from(getContext()).inflate(R.layout.sticker_edit_center_tab_item_view, null);
            }
            TextView textView = mTabView.findViewById(R.id.edit_tab_item_tx);
            textView.setText(categories.get(i).getNameRes());
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Fails fast with an exception if the pager produced fewer tabs than the count
            // reported.
            Objects.requireNonNull(tab);
            tab.setCustomView(mTabView).view.setBackgroundColor(Color.TRANSPARENT);
        }

        viewPager.setOffscreenPageLimit(pagerPosition);

        // Reapplies the recycler selection for the remembered page, then jumps to
        // initSelectPosition. That jump can fire onPageSelected, which runs selectTab.
        restoreTabPosition(pagerPosition);
        viewPager.setCurrentItem(initSelectPosition);
    }

    /**
     * A filmstrip tab collapses both the poster and splicing recyclers. Categories without a
     * recycler are left untouched.
     */
    private void hideCurrentRecycler() {
        if (categories.get(currentTabIndex).getType() == ShopCategory.CategoryType.poster) {
            animateHide(posterRecycler, posterHeight);
        } else if (categories.get(currentTabIndex).getType() == ShopCategory.CategoryType.filmstrip) {
            animateHide(posterRecycler, posterHeight);
            animateHide(splicingRecycler, splicingHeight);
        } else if (categories.get(currentTabIndex).getType() == ShopCategory.CategoryType.cutout) {
            animateHide(cutoutRecycler, cutoutHeight);
        }
    }

    /**
     * Mirrors hideCurrentRecycler. The tab's own recycler grows back, and calls with View.GONE
     * make sure the recyclers not used by that tab stay hidden.
     */
    private void showCurrentRecycler() {
        if (categories.get(currentTabIndex).getType() == ShopCategory.CategoryType.poster) {
            animateShow(posterRecycler, posterHeight, View.VISIBLE);
            animateShow(cutoutRecycler, cutoutHeight, View.GONE);
        } else if (categories.get(currentTabIndex).getType() == ShopCategory.CategoryType.filmstrip) {
            animateShow(posterRecycler, posterHeight, View.GONE);
            animateShow(splicingRecycler, splicingHeight, View.VISIBLE);
        } else if (categories.get(currentTabIndex).getType() == ShopCategory.CategoryType.cutout) {
            animateShow(cutoutRecycler, cutoutHeight, View.VISIBLE);
            animateShow(posterRecycler, posterHeight, View.GONE);
            animateShow(splicingRecycler, splicingHeight, View.GONE);
        }

    }


    /**
     * The bundle keys written here are the ones readArguments reads back.
     */
    public static StickerShopFragment newInstance(boolean isPremium, boolean followSystem, int initSelectPosition, int interceptSize) {
        StickerShopFragment stickerShopFragment = new StickerShopFragment();
        Bundle bundleArguments = new Bundle();
        bundleArguments.putBoolean(ShopPrefs.KEY_IS_PREMIUM, isPremium);
        bundleArguments.putBoolean("key_is_follow_system", followSystem);
        bundleArguments.putInt("key_init_select_position", initSelectPosition);
        bundleArguments.putInt("key_intercept_Size", interceptSize);
        stickerShopFragment.setArguments(bundleArguments);
        return stickerShopFragment;
    }


    /**
     * Runs on every page change. Cutout and poster tabs animate their recycler in and hide the
     * others at once. Filmstrip animates all three toward their targets. Any other category hides
     * all three. The stored item position is reapplied before the recycler is shown.
     */
    private void selectTab(int tabIndex) {
        viewPager.resetSlide();
        currentTabIndex = tabIndex;
        posterRecycler.clearAnimation();
        splicingRecycler.clearAnimation();
        cutoutRecycler.clearAnimation();
        if (categories.get(tabIndex).getType() == ShopCategory.CategoryType.cutout) {

            if (isRestored)
                cutoutAdapter.setSelectedIndex(cutoutPosition);
            cutoutAdapter.selectIndex(cutoutPosition);

            animateShow(cutoutRecycler, cutoutHeight, View.VISIBLE);

            splicingRecycler.setVisibility(View.GONE);
            posterRecycler.setVisibility(View.GONE);

        } else if (categories.get(tabIndex).getType() == ShopCategory.CategoryType.poster) {

            if (isRestored)
                posterAdapter.restoreSelectedPosition(posterPosition);
            posterAdapter.setSelectedPosition(posterPosition);

            animateShow(posterRecycler, posterHeight, View.VISIBLE);

            splicingRecycler.setVisibility(View.GONE);
            cutoutRecycler.setVisibility(View.GONE);

        } else if (categories.get(tabIndex).getType() == ShopCategory.CategoryType.filmstrip) {

            if (isRestored)
                splicingAdapter.restoreSelectedPosition(splicingPosition);
            splicingAdapter.setSelectedPosition(splicingPosition);

            animateShow(cutoutRecycler, cutoutHeight, View.GONE);
            animateShow(posterRecycler, posterHeight, View.GONE);
            animateShow(splicingRecycler, splicingHeight, View.VISIBLE);

        } else {
            cutoutRecycler.setVisibility(View.GONE);
            posterRecycler.setVisibility(View.GONE);
            splicingRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Runs showCurrentRecycler through the activity's UI thread, because the pager's callback
     * thread is not guaranteed here.
     */
    @Override
    public void onSlideEnd() {
        getActivity().runOnUiThread(this::showCurrentRecycler);
    }

    /**
     * Stores the theme in ShopPrefs, then rebuilds the whole screen with a null bundle, so new
     * child pages are created.
     */
    public void setTheme(String theme) {
        ShopPrefs.setBackgroundType(theme);
        themeName = theme;
        applyTheme(null);
    }

    /**
     * Only "default" and "white" change colors and themeMode; any other name keeps the previous
     * values. The recyclers are rebuilt before the pager because setupViewPager reads
     * splicingAdapter.
     */
    public void applyTheme(Bundle bundle) {
        if ("default".equals(themeName)) {
            themeMode = 1;
            mainLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_default_color));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_default_color));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_default_color));
        } else if ("white".equals(themeName)) {
            themeMode = 0;
            mainLayout.setBackgroundResource(R.drawable.main_shop_bg_color_selector);
            tabLayout.setBackgroundResource(R.drawable.main_shop_bg_color_selector);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.sticker_shop_background_color));
        }
        // The poster recycler is left visible here, while cutout and splicing start hidden until
        // selectTab shows them.
        cutoutRecycler.setVisibility(View.GONE);
        splicingRecycler.setVisibility(View.GONE);
        setupCutoutRecycler();
        setupPosterRecycler();
        setupSplicingRecycler();
        setupViewPager(bundle);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    /**
     * Storing the page means onSaveInstanceState and restoreTabPosition reopen the same page's
     * recycler selection.
     */
    @Override
    public void onPageSelected(int position) {
        pagerPosition = position;
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Redraws the previous center item and the newly chosen one, then derives the page key from
     * that group's image size. For example, a size of 9 gives "posterCollage9". That key, the size
     * and the listener are pushed to the poster page.
     */
    @Override
    public void onPosterItemSelected(int center, int position, PosterGroups.PosterGroupListener listener) {
        posterAdapter.notifyItemChanged(center);
        posterAdapter.notifyItemChanged(position);
        posterPosition = position;
        List<PosterGroups> posterGroups = PosterGroups.getGroups();
        posterGroupName = "posterCollage" + posterGroups.get(position).getImageSize();
        posterImageSize = posterGroups.get(position).getImageSize();
        isFirstLoad = false;

        pagerAdapter.updatePoster(posterGroupName, posterImageSize, listener);
    }


    /**
     * Same flow as posters, but no listener is forwarded to the splicing page.
     */
    @Override
    public void onSplicingItemSelected(int center, int position, SplicingGroups.SplicingGroupListener listener) {
        splicingAdapter.notifyItemChanged(center);
        splicingAdapter.notifyItemChanged(position);
        splicingPosition = position;
        isFirstLoad = false;
        List<SplicingGroups> splicingGroups = SplicingGroups.getGroups();
        splicingGroupName = "splicingCollage" + splicingGroups.get(position).getImageSize();
        splicingImageSize = splicingGroups.get(position).getImageSize();

        pagerAdapter.updateSplicing(splicingGroupName, splicingImageSize);
    }

    /**
     * Rebuilds the group list and picks the group at the adapter position, so positions must
     * follow the getGroups order. For example, position 0 yields the free "hot" group with an
     * empty name, and position 9 yields the paid Shiny group. The name, free flag and style go to
     * the cutout background page.
     */
    @Override
    public void onItemChanged(int center, int position, StickerGroup.StickerStyle style) {
        cutoutAdapter.notifyItemChanged(center);
        cutoutAdapter.notifyItemChanged(position);
        cutoutPosition = position;

        StickerGroup group = StickerGroup.getGroups().get(position);

        posterGroupName = group.getGroupName();

        pagerAdapter.updateCutoutBackground(posterGroupName, group.isFree(), style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_fragment_main_shop, container, false);
    }

    /**
     * Binds every view applyTheme touches before calling it. Passing savedInstanceState lets
     * setupViewPager reuse the restored child pages.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mainLayout = view.findViewById(R.id.main_layout);
        posterRecycler = view.findViewById(R.id.edit_poster_recycle_view);
        splicingRecycler = view.findViewById(R.id.edit_splicing_recycle_view);
        cutoutRecycler = view.findViewById(R.id.edit_cutout_recycle_view);
        tabLayout = view.findViewById(R.id.edit_center_tab_layout);
        viewPager = view.findViewById(R.id.edit_view_page);
        viewPager.setOnSlideListener(this);
        rootLayout = view.findViewById(R.id.sticker_shop_layout);
        applyTheme(savedInstanceState);
    }

    /**
     * Arguments are read first so that saved-state values override them. On recreation,
     * followSystem comes from ShopPrefs, and themeMode is derived again from the chosen theme
     * name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        themeName = ShopPrefs.getTheme();
        if (savedInstanceState != null) {
            isRestored = true;
            interceptSize = savedInstanceState.getInt("key_intercept_Size", interceptSize);
            posterImageSize = savedInstanceState.getInt("key_poster_image_size");
            savedPosterGroupName = savedInstanceState.getString("key_poster_group_name");
            splicingImageSize = savedInstanceState.getInt("key_splicing_image_size");
            splicingGroupName = savedInstanceState.getString("key_splicing_group_name");
            posterGroupName = savedInstanceState.getString("key-group-name");
            isFirstLoad = savedInstanceState.getBoolean(ShopPrefs.KEY_IS_FIRST_LOAD);
            pagerPosition = savedInstanceState.getInt("key_pager_position");
            followSystem = ShopPrefs.isFollowSystem();
            posterPosition = savedInstanceState.getInt("key_last_position");
            splicingPosition = savedInstanceState.getInt("key_current_position");
            initSelectPosition = savedInstanceState.getInt("key_init_select_position");
            themeName = ShopPrefs.getTheme();
            if (followSystem) {
                // Masking uiMode isolates the night bits. Night gives "default", and anything
                // else, including an undefined mode, gives "white".
                int nightFlag = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (nightFlag == Configuration.UI_MODE_NIGHT_YES) {
                    themeName = "default";
                } else {
                    themeName = "white";
                }
            } else {
                themeName = ShopPrefs.getTheme();
            }

            String themeName = this.themeName;

            if ("white".equals(themeName)) {
                themeMode = 0;
            } else if ("default".equals(themeName)) {
                themeMode = 1;
            }
        }
    }

    /**
     * Each key here matches a read in onCreate, except "key_is_follow_system", which onCreate
     * takes from ShopPrefs instead.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key-group-name", posterGroupName);
        outState.putInt("key_poster_image_size", posterImageSize);
        outState.putInt("key_splicing_image_size", splicingImageSize);
        outState.putString("key_splicing_group_name", splicingGroupName);
        outState.putBoolean(ShopPrefs.KEY_IS_FIRST_LOAD, isFirstLoad);
        outState.putInt("key_pager_position", pagerPosition);
        outState.putBoolean("key_is_follow_system", followSystem);
        outState.putInt("key_last_position", posterPosition);
        outState.putInt("key_current_position", splicingPosition);
        outState.putInt("key_init_select_position", initSelectPosition);
    }

    /**
     * Records the recycler heights once, then hides the recycler of the current tab.
     */
    @Override
    public void onSlideStart() {
        // Each height is measured only while still 0, so a measurement taken mid-collapse never
        // replaces the full height that animateShow grows back to.
        if (cutoutHeight == 0)
            cutoutHeight = cutoutRecycler.getHeight();
        if (posterHeight == 0)
            posterHeight = posterRecycler.getHeight();
        if (splicingHeight == 0)
            splicingHeight = splicingRecycler.getHeight();
        getActivity().runOnUiThread(this::hideCurrentRecycler);
    }

    /**
     * Writes each animated value into the recycler's layout height. Values of 0 or less are
     * skipped, so the view never gets a zero height from this listener.
     */
    static class RecyclerHeightListener implements ValueAnimator.AnimatorUpdateListener {

        RecyclerView recycler;

        public RecyclerHeightListener(RecyclerView recycler) {
            this.recycler = recycler;
        }

        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            // The cast holds because both animators are created with ValueAnimator.ofInt.
            int value = (int) animation.getAnimatedValue();
            if (value > 0) {
                ViewGroup.LayoutParams layoutParams = recycler.getLayoutParams();
                layoutParams.height = value;
                recycler.setLayoutParams(layoutParams);
            }
        }
    }

}
