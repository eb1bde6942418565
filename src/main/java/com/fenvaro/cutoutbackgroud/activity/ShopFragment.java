/*
 * Runs a shop screen with a horizontal category strip above a ViewPager of shop pages, rebuilding
 * those pages from folder and asset lists that a DataViewModel delivers through LiveData.
 * onViewCreated reads the arguments, binds the views and calls setupViews, which builds both
 * adapters and then starts observing. Each non-null delivery stores its list, increments loadState
 * and calls loadPages. Tab clicks and page changes move the strip and the pager together only when
 * both lists are non-empty. Otherwise they ask ShopHandler to re-run observeData after a delay, at
 * most three times. Item callbacks from the child pages record the selected id, preview path,
 * group name and aspect ratio.
 */
package com.fenvaro.cutoutbackgroud.activity;

import app.adapter.CategoryShapeAdapter;
import app.adapter.ShopGroupPagerAdapter;
import app.editor.style.CategoryShape;
import app.editor.style.ShopGroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import entity.Asset;
import entity.Folder;
import entity.ImageItem2;
import entity.VideoItem2;

import com.fenvaro.cutoutbackgroud.fragment.ShopBackgroundFragment;
import com.fenvaro.cutoutbackgroud.fragment.ShopHotBackgroundFragment;
import com.fenvaro.cutoutbackgroud.fragment.ShopStencilFragment;

import data.viewmodel.DataViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import shop.ShopConfig;
import shop.ShopManager;
import shop.ShopProvider;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import res.ArrayRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public class ShopFragment extends Fragment implements ViewPager.OnPageChangeListener, CategoryShapeAdapter.OnCategoryClickListener, View.OnClickListener, ShopStencilFragment.ShopDetailListener, ShopBackgroundFragment.ShopItemListener, ShopHotBackgroundFragment.OnShopItemSelectListener {
    private final String tag = "ShopFragment";
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private LinearLayoutCompat rootLayout;
    private CategoryShapeAdapter styleAdapter;
    private int[] titleResIds;
    private ShopGroupPagerAdapter pagerAdapter;
    private List<ShopGroup> pages = new ArrayList<>();
    private DataViewModel viewModel;
    private LiveData<List<Folder>> folderData;
    private LiveData<List<Asset>> assetData;
    private List<Asset> backgroundGroups;
    private List<Folder> styleGroups;
    /**
     * Counts non-null list deliveries since the last complete rebuild; loadPages does nothing but
     * refresh the adapter until this reaches 2.
     */
    private int loadState = 0;
    private List<CategoryShape> tabItems = new ArrayList<>();
    /**
     * -1 when the argument is absent; handed unchanged to every ShopGroup that loadPages creates.
     */
    private int requestCode;
    private int selectedId;
    private String selectedPreview = "";
    private String selectedGroupName;
    /**
     * Width divided by height of the last selected item; it starts at 0.5625 (9/16) and keeps its
     * previous value when an item reports zero height.
     */
    private float aspectRatio = 0.5625f;
    private ShopConfig dataManager;
    /**
     * Set by each rebuild in loadPages and cleared when a retry is scheduled, so a second retry
     * cannot be queued until another rebuild has happened.
     */
    private boolean pagesReady = false;
    /**
     * Limits scheduled re-observations to three for the whole life of this instance, because
     * nothing shown resets it.
     */
    private int retryCount = 0;
    private Handler mainHandler;
    private boolean showEditorButton = false;
    /**
     * Read from the arguments (0 by default) and passed into every ShopGroup.
     */
    private int interceptSize = 0;

    private final int alphaValue = (int) (0.6 * 255);
    private String styleType = "default";
    private String titleStyle = "Default";

    @Override
    public void onClick(View v) {

    }

    /**
     * Delivers messages on the main looper and holds the fragment only through a weak reference,
     * so a delayed message does not keep a destroyed fragment reachable.
     */
    private static class ShopHandler extends Handler {
        private final WeakReference<ShopFragment> activityRef;

        public ShopHandler(ShopFragment activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // Null once the fragment has been garbage collected, and the message is then dropped.
            ShopFragment activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 1) {
                    // observeData calls getViewLifecycleOwner, which throws IllegalStateException
                    // when the fragment has no view; such failures are logged and the retry is
                    // abandoned.
                    try {
                        activity.observeData();
                    } catch (Exception e) {
                        Log.e("TAG", "handleMessage service conn e=" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Called after every observer delivery, and it always passes the current page list to the
     * pager adapter, whether or not it rebuilt that list.
     */
    private void loadPages() {
        // Rebuild the pages only once both data sources have delivered
        if (loadState >= 2) {
            // This counts deliveries, not distinct sources, so two updates from the same list also
            // reach 2 and trigger a rebuild; the count resets once both lists have arrived.
            if (styleGroups != null && backgroundGroups != null) {
                loadState = 0;
            }
            // pages is the same list object given to the pager adapter's constructor, so it is
            // cleared and refilled in place rather than replaced.
            pages.clear();
            // The hot page always comes first and has a null title, so page index i + 1
            // corresponds to entry i of the type array.
            ShopHotBackgroundFragment hotFragment = new ShopHotBackgroundFragment();
            hotFragment.setListener(this);
            pages.add(new ShopGroup(hotFragment, null, requestCode, interceptSize));
            if (styleGroups != null && backgroundGroups != null && getActivity() != null) {
                String[] titleArray = getActivity().getResources().getStringArray(ArrayRes.shop_titles);
                String[] itemTypeArray = getActivity().getResources().getStringArray(ArrayRes.shop_page_types);
                // titleArray is read at the same index as itemTypeArray, so the titles array must
                // be at least as long as the types array.
                for (int i = 0; i < itemTypeArray.length; i++) {

                    String itemType = itemTypeArray[i];
                    // An entry that is neither stencil nor background adds no page but still uses
                    // up its title index, which keeps later titles aligned with their types.
                    if (STENCIL.equals(itemType)) {
                        ShopStencilFragment stencilFragment = new ShopStencilFragment();
                        stencilFragment.setDetailListener(this);
                        pages.add(new ShopGroup(stencilFragment, titleArray[i], requestCode, interceptSize));
                    } else if (BACKGROUND.equals(itemType)) {
                        ShopBackgroundFragment backgroundFragment = new ShopBackgroundFragment();
                        backgroundFragment.setListener(this);
                        pages.add(new ShopGroup(backgroundFragment, titleArray[i], requestCode, interceptSize));
                    }
                }
            } else {
                // Reached when two deliveries came from the same source, for example folders twice
                // before any assets. The result is seven untitled stencil pages and seven untitled
                // background pages, 15 pages counting the hot one.
                for (int i = 0; i < 7; i++) {
                    ShopStencilFragment stencilFragment = new ShopStencilFragment();
                    stencilFragment.setDetailListener(this);
                    pages.add(new ShopGroup(stencilFragment, "", requestCode, interceptSize));
                }
                for (int i = 0; i < 7; i++) {
                    ShopBackgroundFragment backgroundFragment = new ShopBackgroundFragment();
                    backgroundFragment.setListener(this);
                    pages.add(new ShopGroup(backgroundFragment, "", requestCode, interceptSize));
                }
            }
            pagesReady = true;
        }
        pagerAdapter.setGroups(pages);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued retry messages so that no delayed observeData runs after destruction;
        // nulling the handler also stops both selection callbacks from scheduling more.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Syncs the strip with the pager only when both lists hold data. Otherwise, if pages have been
     * built and fewer than three retries are used, it replaces any queued retry with one that runs
     * in 5 s.
     */
    @Override
    public void onPageSelected(int position) {

        if (backgroundGroups != null && backgroundGroups.size() > 0 && styleGroups != null && styleGroups.size() > 0) {
            viewPager.setCurrentItem(position);
            styleAdapter.selectPosition(position);
            recyclerView.smoothScrollToPosition(position);
        } else if (mainHandler != null && pagesReady && retryCount < 3) {
            retryCount++;
            pagesReady = false;
            mainHandler.removeMessages(1);
            mainHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Follows the same rule as onPageSelected, but the retry delay is 2 s and the strip is not
     * smooth-scrolled.
     */
    @Override
    public void onCategorySelected(int position) {

        if (backgroundGroups != null && backgroundGroups.size() > 0 && styleGroups != null && styleGroups.size() > 0) {
            viewPager.setCurrentItem(position);
            styleAdapter.selectPosition(position);
        } else if (mainHandler != null && pagesReady && retryCount < 3) {
            retryCount++;
            pagesReady = false;
            mainHandler.removeMessages(1);
            mainHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    @Override
    public void onItemOpening(VideoItem2 videoItem) {
        if (videoItem != null) {
            selectedGroupName = videoItem.getGroupName();
            selectedPreview = videoItem.getPreviewPath();
            // The id is narrowed from long to int, so ids above Integer.MAX_VALUE wrap around.
            selectedId = (int) videoItem.getId();
            if (videoItem.getHeight() != 0) {
                // Multiplying by 1.0f forces float division: a 1080 by 1920 item gives 0.5625,
                // where integer division would give 0.
                aspectRatio = videoItem.getWidth() * 1.0f / videoItem.getHeight();
            }

        }
    }

    @Override
    public void onImageItemSelected(ImageItem2 item) {
        if (item != null) {
            selectedGroupName = item.getGroupName();
            selectedPreview = item.getPreviewPath();
            selectedId = (int) item.getId();
            if (item.getHeight() != 0) {
                aspectRatio = item.getWidth() * 1.0f / item.getHeight();
            }

        }
    }

    @Override
    public void onItemClicked(ImageItem2 item) {
        if (item != null) {
            selectedGroupName = item.getGroupName();
            selectedPreview = item.getPreviewPath();
            selectedId = (int) item.getId();
            if (item.getHeight() != 0) {
                aspectRatio = item.getWidth() * 1.0f / item.getHeight();
            }
        }
    }


    @Override
    public void onVideoItemSelected(VideoItem2 item) {
        if (item != null) {
            selectedGroupName = item.getGroupName();
            selectedPreview = item.getPreviewPath();
            selectedId = (int) item.getId();
            if (item.getHeight() != 0) {
                aspectRatio = item.getWidth() * 1.0f / item.getHeight();
            }

        }
    }

    /**
     * The keys match those written by newInstance. An absent style key leaves styleType null,
     * which matches neither style in applyBackground, while titleStyle keeps its field default.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            requestCode = args.getInt("key_shop_request_code", -1);
            showEditorButton = args.getBoolean("key_shop_show_editor_button", false);
            styleType = args.getString("key_shop_style_type");
            titleStyle = args.getString(ShopFragment.KEY_Title_Style, titleStyle);
            interceptSize = args.getInt("key_intercept_Size", 0);
        }
    }

    /**
     * Must run after readArguments and bindViews, because applyBackground uses styleType and
     * rootLayout and the adapters need the bound views.
     */
    private void setupViews() {
        applyBackground();
        // A new handler is created each time the view is created; onDestroy clears only the
        // current one.
        mainHandler = new ShopHandler(this);
        ShopManager config = ShopProvider.getShopManager();
        if (config != null) {
            dataManager = config.getShopConfig();
        }
        // Seventeen fixed category titles feed the tab strip, and they are independent of the page
        // list that loadPages builds.
        titleResIds = new int[]{StringRes.shop_category_title_1, StringRes.shop_category_title_2,
                StringRes.shop_category_title_3, StringRes.shop_category_title_4,
                StringRes.shop_category_title_5, StringRes.shop_category_title_6,
                StringRes.shop_category_title_7, StringRes.shop_category_title_8,
                StringRes.shop_category_title_9, StringRes.shop_category_title_10, StringRes.shop_category_title_11
                , StringRes.shop_category_title_12, StringRes.shop_category_title_13,
                StringRes.shop_category_title_14, StringRes.shop_category_title_15, StringRes.shop_category_title_16
                , StringRes.shop_category_title_17};
        tabItems.clear();
        for (int titleResId : titleResIds) {
            CategoryShape item = new CategoryShape();
            item.setTitleResId(titleResId);
            tabItems.add(item);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        styleAdapter = new CategoryShapeAdapter(requireActivity(),styleType,titleStyle);
        recyclerView.setAdapter(styleAdapter);
        styleAdapter.setOnCategoryClickListener(this);
        styleAdapter.setShapes(tabItems);

        pagerAdapter = new ShopGroupPagerAdapter(getChildFragmentManager(),requireActivity(), pages, styleType);
        viewPager.setAdapter(pagerAdapter);
        // Uses the page count at this moment, which is 0 on first view creation because pages are
        // filled later; ViewPager treats values below 1 as 1.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.addOnPageChangeListener(this);

        ViewModelProvider.Factory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(AbstractApplication.getApplication());
        // Scoped to the fragment, so the same view model, and therefore the same LiveData sources,
        // survive view recreation.
        viewModel = new ViewModelProvider(this, factory).get(DataViewModel.class);
        // Runs last: loadPages needs pagerAdapter to exist.
        observeData();
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(IdRes.shop_category_list);
        viewPager = root.findViewById(IdRes.shop_view_pager);
        rootLayout = root.findViewById(IdRes.shop_root_layout);
    }

    /**
     * Each call replaces the observers tied to the view lifecycle, so they are removed with the
     * view. Null lists are ignored.
     */
    private void observeData() {
        // Only folderData is checked because both sources are assigned together below.
        if (folderData != null) {
            folderData.removeObservers(getViewLifecycleOwner());
            assetData.removeObservers(getViewLifecycleOwner());
        }
        // A newly attached observer receives the current value once the owner is active, so a
        // retry re-delivers both lists and increments loadState again.
        folderData = viewModel.observeFolders();
        assetData = viewModel.observeAssets();
        folderData.observe(getViewLifecycleOwner(), new Observer<List<Folder>>() {
            @Override
            public void onChanged(List<Folder> folders) {
                if (folders != null) {
                    loadState++;
                    styleGroups = folders;
                    loadPages();
                }
            }
        });
        assetData.observe(getViewLifecycleOwner(), new Observer<List<Asset>>() {
            @Override
            public void onChanged(List<Asset> assets) {
                if (assets != null) {
                    loadState++;
                    backgroundGroups = assets;
                    loadPages();
                }
            }
        });
    }

    public static final String VALUE_STYLE_DEFAULT = "default";
    public static final String VALUE_STYLE_WHITE = "white";
    public static final String KEY_Title_Style = "key_title_style";

    /**
     * Writes the bundle that readArguments reads, so the key strings in both methods must stay
     * identical.
     */
    public static ShopFragment newInstance(int requestCode, String styleType, boolean showEditorButton, String titleStyle, int interceptSize) {
        ShopFragment fragment = new ShopFragment();
        Bundle args = new Bundle();
        args.putInt("key_shop_request_code", requestCode);
        args.putString("key_shop_style_type", styleType);
        args.putBoolean("key_shop_show_editor_button", showEditorButton);
        args.putString(KEY_Title_Style, titleStyle);
        args.putInt("key_intercept_Size", interceptSize);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Values expected in the shop_page_types array; each one decides which fragment type loadPages
     * creates for that page.
     */
    private static final String BACKGROUND = "background";
    private static final String STENCIL = "stencil";


    /**
     * Any styleType other than the two known values leaves the layout's existing background in
     * place.
     */
    private void applyBackground() {
        if (VALUE_STYLE_DEFAULT.equals(styleType)) {
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.shop_background_default));
        } else if (VALUE_STYLE_WHITE.equals(styleType)) {
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.shop_background_white));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_shop, container, false);
    }

    /**
     * The order matters: the arguments and views must be ready before setupViews uses them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        bindViews(view);
        setupViews();
    }


}
