/*
 * Shows a shop screen with a horizontal list of category tabs above a ViewPager of template and
 * background pages, and hands the user's latest pick back to the caller. onCreate reads the launch
 * extras and binds the views, then setupContent themes the screen, builds the tabs and pager, and
 * starts observing two LiveData lists from DataViewModel. Each non-null delivery bumps
 * pendingCount and calls buildPages, which rebuilds the pages once two deliveries have arrived.
 * Item callbacks from the pages store the chosen file, title, position and width-to-height ratio.
 * When a result with the incoming request code returns, these values are added to the result and
 * the activity finishes.
 */
package com.fenvaro.cutoutbackgroud.activity;

import app.adapter.CategoryShapeAdapter;
import app.adapter.ShopGroupPagerAdapter;
import app.editor.style.CategoryShape;
import app.editor.style.ShopGroup;
import app.image2.CutoutUtils;
import data.viewmodel.DataViewModel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvaro.cutoutbackgroud.fragment.ShopBackgroundFragment;
import com.fenvaro.cutoutbackgroud.fragment.ShopHotBackgroundFragment;
import com.fenvaro.cutoutbackgroud.fragment.ShopStencilFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import entity.Asset;
import entity.Folder;
import entity.ImageItem2;
import entity.VideoItem2;

import shop.ApplyHandler;
import shop.ApplyHandlers;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import res.ArrayRes;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;

public class ShopActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, CategoryShapeAdapter.OnCategoryClickListener, View.OnClickListener,
        ShopStencilFragment.ShopDetailListener,
        ShopBackgroundFragment.ShopItemListener,
        ShopHotBackgroundFragment.OnShopItemSelectListener,
        gift.GiftLoadListener {

    private final String logTag = ShopActivity.class.getSimpleName();

    private LinearLayout adLayout;
    private FrameLayout frameContainer;

    private AppCompatImageView backButton;

    private ViewPager viewPager;
    private ShopGroupPagerAdapter pagerAdapter;
    private List<ShopGroup> pageItems = new ArrayList<>();
    /**
     * Counts non-null deliveries from the two observers; buildPages acts from 2 upward and
     * resets it to 0 once both lists have arrived.
     */
    private int pendingCount = 0;

    private Observer<List<Folder>> folderObserver;
    private Observer<List<Asset>> assetObserver;
    private LiveData<List<Folder>> folderData;
    private LiveData<List<Asset>> assetData;

    private DataViewModel viewModel;

    private List<Folder> templates;
    private List<Asset> categories;

    private RecyclerView categoryList;
    private CategoryShapeAdapter styleAdapter;
    private List<CategoryShape> styleItems = new ArrayList<>();

    /**
     * String resource ids of the tab titles, 17 entries with one CategoryShape each; a tab's index
     * is passed straight to the pager as the page index.
     */
    private int[] itemIds;

    /**
     * Read from the launch extras, and -1 when absent; onActivityResult compares incoming request
     * codes against it to recognise the picked photo.
     */
    private int requestCode;
    private String fileName;
    private String backgroundTitle = "";
    /**
     * Width divided by height of the last selected item, 0.5625 until an item with non-zero height
     * is picked; it is sent back as key_radio_size.
     */
    private float radioSize = 9f / 16f;
    private int stencilPosition;

    private GiftSwitchView giftView;

    private AppCompatImageView editButton;

    /**
     * Set by buildPages after it builds pages; the selection handlers clear it when they queue a
     * retry, so only one retry waits at a time until the next build.
     */
    private boolean dataReady = false;

    private Handler handler;
    /**
     * Counts retries queued so far and is never reset, so at most three reloads happen per
     * activity instance.
     */
    private int retryCount = 0;
    private ApplyHandler shopHelper;
    private ConstraintLayout rootLayout;
    private AppCompatTextView titleView;

    private boolean showEditor = false;

    /**
     * Request code used when shopHelper launches the editor; results carrying it go to
     * shopHelper.handleResult.
     */
    private final int requestCutout = 153;

    private String styleType = "default";
    private String titleStyle = "Dark";
    private int interceptSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(LayoutRes.activity_shop);

        // readIntent must run before findViews, which uses showEditor to show or hide the editor
        // button, and both must run before setupContent, whose applyTheme styles the views found
        // there.
        readIntent();
        findViews();
        setupContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout = null;
        }
        // Dropping queued messages stops a delayed reload from calling observeData after
        // destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // The observers were added with observeForever, which is not tied to this lifecycle, so
        // they must be removed here or the LiveData would keep holding them and this activity.
        if (folderData != null) {
            folderData.removeObserver(folderObserver);
        }
        if (assetData != null) {
            assetData.removeObserver(assetObserver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gift.GiftManager.isAdsRemoved(this)) {
            if (adLayout != null) {
                adLayout.setVisibility(View.GONE);
            }
        }
        ArrayList<gift.GiftItem> giftItems = gift.GiftManager.getGiftList();
        if (null != giftView && null != giftItems) {
            giftView.setGift(giftItems);
            gift.GiftManager.bindGiftSwitch(this, giftView);
        }
    }

    // 读取商店页参数（style/title/editor）
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            requestCode = intent.getIntExtra("key_shop_request_code", -1);
            showEditor = intent.getBooleanExtra("key_shop_show_editor_button", false);
            // getStringExtra gives null when an extra is absent, which replaces the defaults; a
            // null styleType matches neither branch of applyTheme, so no theme colours are
            // applied.
            styleType = intent.getStringExtra("key_shop_style_type");
            titleStyle = intent.getStringExtra("key_title_style");
            // Unlike the string extras, this one falls back to the current value, 0, when absent.
            interceptSize = intent.getIntExtra("key_intercept_Size", interceptSize);
        }
    }

    // 初始化分类列表、ViewPager和数据监听
    private void setupContent() {
        applyTheme();
        handler = new MainHandler(this);
        // The provider may be null, which leaves shopHelper null; onClick and onActivityResult
        // check it before use.
        ApplyHandlers.Provider config = ApplyHandlers.getProvider();
        if (config != null) {
            shopHelper = config.getHandler();
        }
        itemIds = new int[]{
                StringRes.shop_category_1,
                StringRes.shop_category_2,
                StringRes.shop_category_3,
                StringRes.shop_category_4,
                StringRes.shop_category_5,
                StringRes.shop_category_6,
                StringRes.shop_category_7,
                StringRes.shop_category_8,
                StringRes.shop_category_9,
                StringRes.shop_category_10,
                StringRes.shop_category_11,
                StringRes.shop_category_12,

                StringRes.shop_category_13,
                StringRes.shop_category_14,
                StringRes.shop_category_15,

                StringRes.shop_category_16,
                StringRes.shop_category_17
        };

        styleItems.clear();
        for (int id : itemIds) {
            CategoryShape item = new CategoryShape();
            item.setTitleResId(id);
            styleItems.add(item);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(linearLayoutManager);
        styleAdapter = new CategoryShapeAdapter(this, styleType, titleStyle);
        categoryList.setAdapter(styleAdapter);
        styleAdapter.setOnCategoryClickListener(this);
        styleAdapter.setShapes(styleItems);

        // The adapter gets the same pageItems list that buildPages later clears and refills before
        // calling setGroups; it is still empty at this point.
        pagerAdapter = new ShopGroupPagerAdapter(getSupportFragmentManager(), this, pageItems, styleType);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pageItems.size());
        viewPager.addOnPageChangeListener(this);
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication());
        // Scoped to this activity, so the same DataViewModel is returned when observeData runs
        // again on a retry.
        viewModel = new ViewModelProvider(this, factory).get(DataViewModel.class);
        observeData();
    }

    // 初始化视图控件并绑定点击监听
    private void findViews() {
        backButton = findViewById(IdRes.iv_back);
        frameContainer = findViewById(IdRes.shop_container);
        viewPager = findViewById(IdRes.shop_view_pager);
        categoryList = findViewById(IdRes.shop_category_list);
        giftView = findViewById(IdRes.gift_switch_view);
        editButton = findViewById(IdRes.iv_editor);
        rootLayout = findViewById(IdRes.shop_root_layout);
        titleView = findViewById(IdRes.tv_title);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        editButton.setVisibility(showEditor ? View.VISIBLE : View.GONE);
    }

    // 监听模板和背景数据，两者都返回后构建分页
    private void observeData() {
        // Removing the previous observers first leaves only one observer on each LiveData after a
        // retry; pendingCount is not reset, so values delivered on re-registration add to it.
        if (folderData != null) {
            folderData.removeObserver(folderObserver);
        }
        if (assetData != null) {
            assetData.removeObserver(assetObserver);
        }
        folderObserver = new Observer<List<Folder>>() {
            @Override
            public void onChanged(List<Folder> folders) {
                if (folders != null) {
                    pendingCount += 1;
                    templates = folders;
                    buildPages();
                }
            }
        };
        folderData = viewModel.observeFolders();
        folderData.observeForever(folderObserver);
        assetObserver = new Observer<List<Asset>>() {
            @Override
            public void onChanged(List<Asset> categoryList) {
                if (categoryList != null) {
                    pendingCount += 1;
                    categories = categoryList;
                    buildPages();
                }
            }
        };
        assetData = viewModel.observeAssets();
        assetData.observeForever(assetObserver);
    }

    // 根据主题设置样式
    private void applyTheme() {
        // Must run after findViews because it tints backButton and colours rootLayout and
        // titleView; the default style uses opaque white title text, and the white style uses
        // black text and a black tint on the back arrow.
        if ("default".equals(styleType)) {
            CutoutUtils.setSystemBarsColor(this, getResources().getColor(ColorRes.status_bar_dark));
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.background_dark));
            backButton.clearColorFilter();
            titleView.setTextColor(0xFFFFFFFF);
        } else if ("white".equals(styleType)) {
            CutoutUtils.applyStatusAndNavBarColors(this, Color.WHITE, Color.WHITE);
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.background_white));
            backButton.setColorFilter(0xFF000000);
            titleView.setTextColor(0xFF000000);
        }
    }

    @Override
    public void onCategorySelected(int position) {
        // Both lists must have arrived and be non-empty; otherwise the tap does not change the
        // page and may only schedule a reload.
        boolean hasData = categories != null && categories.size() > 0 && templates != null && templates.size() > 0;
        if (hasData) {
            viewPager.setCurrentItem(position);
            styleAdapter.selectPosition(position);
        } else {
            // Example: the pages were built but the folder list is empty, so dataReady is true and
            // retryCount is 0. retryCount becomes 1, dataReady becomes false, and message 1 fires
            // after 2 s to call observeData. Further taps do nothing until buildPages sets
            // dataReady again.
            if (handler != null && dataReady && retryCount < 3) {
                retryCount++;
                dataReady = false;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 2000L);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // 根据分类数据构建分页
    private void buildPages() {
        // Worked case: folders arrive twice before assets, so pendingCount is 2 while categories
        // is still null. The counter is not reset, and the pages are built with the stencil types
        // plus seven untyped background placeholders. When the assets then arrive, pendingCount
        // becomes 3, both lists exist, and the counter goes back to 0.
        if (pendingCount >= 2) {
            if (templates != null && categories != null) {
                pendingCount = 0;
            }
            pageItems.clear();
            // The hot page is always first, so stencil pages start at index 1.
            ShopHotBackgroundFragment pageHot = new ShopHotBackgroundFragment();
            pageHot.setListener(this);
            pageItems.add(new ShopGroup(pageHot, null, requestCode, interceptSize));

            if (templates != null) {
                // Adds one stencil page per entry of the stencil_types array; the fallback branch
                // adds seven pages with an empty type instead.
                String[] types = getResources().getStringArray(ArrayRes.stencil_types);
                for (String type : types) {
                    ShopStencilFragment page = new ShopStencilFragment();
                    page.setDetailListener(this);
                    pageItems.add(new ShopGroup(page, type, requestCode, interceptSize));
                }
            } else {
                for (int i = 0; i < 7; i++) {
                    ShopStencilFragment page = new ShopStencilFragment();
                    page.setDetailListener(this);
                    pageItems.add(new ShopGroup(page, "", requestCode, interceptSize));
                }
            }

            if (categories != null) {
                String[] types = getResources().getStringArray(ArrayRes.background_types);
                for (String type : types) {
                    ShopBackgroundFragment page = new ShopBackgroundFragment();
                    page.setListener(this);
                    pageItems.add(new ShopGroup(page, type, requestCode, interceptSize));
                }
            } else {
                for (int i = 0; i < 7; i++) {
                    ShopBackgroundFragment page = new ShopBackgroundFragment();
                    page.setListener(this);
                    pageItems.add(new ShopGroup(page, "", requestCode, interceptSize));
                }
            }
            dataReady = true;
        }
        // Runs on every call, even with fewer than two deliveries, and hands the adapter whatever
        // pageItems holds at that moment.
        pagerAdapter.setGroups(pageItems);
    }

    @Override
    public void onPageSelected(int itemId) {
        // Same rule as onCategorySelected, but retries wait 5 s and the category list also
        // scrolls to the page.
        boolean hasData = categories != null && categories.size() > 0 && templates != null && templates.size() > 0;
        if (hasData) {
            viewPager.setCurrentItem(itemId);
            styleAdapter.selectPosition(itemId);
            categoryList.smoothScrollToPosition(itemId);
        } else {
            if (handler != null && dataReady && retryCount < 3) {
                retryCount++;
                dataReady = false;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 5000L);
            }
        }
    }

    /**
     * Each of the four item callbacks keeps only the latest pick, overwriting fileName,
     * backgroundTitle, stencilPosition and, when it can, radioSize.
     */
    @Override
    public void onItemClicked(ImageItem2 page) {
        if (page != null) {
            fileName = page.getFileName();
            backgroundTitle = page.getCategory();
            stencilPosition = page.getPosition();
            // A zero height is skipped because float division by zero would give infinity or NaN;
            // for 1080 by 1920 the ratio becomes 0.5625.
            if (page.getHeight() != 0) {
                radioSize = (float) page.getWidth() / page.getHeight();
            }
        }
    }

    @Override
    public void onImageItemSelected(ImageItem2 item) {
        if (item != null) {
            fileName = item.getFileName();
            backgroundTitle = item.getCategory();
            stencilPosition = item.getPosition();

            if (item.getHeight() != 0) {
                radioSize = (float) item.getWidth() / item.getHeight();
            }
        }
    }

    @Override
    public void onVideoItemSelected(VideoItem2 item) {
        if (item != null) {
            fileName = item.getFileName();
            // Video items take their title from getTitle, where image items use getCategory.
            backgroundTitle = item.getTitle();
            stencilPosition = item.getPosition();
            if (item.getHeight() != 0) {
                radioSize = (float) item.getWidth() / item.getHeight();
            }
        }
    }

    @Override
    public void onItemOpening(VideoItem2 item) {
        if (item != null) {
            fileName = item.getFileName();
            backgroundTitle = item.getTitle();
            stencilPosition = item.getPosition();
            if (item.getHeight() != 0) {
                radioSize = (float) item.getWidth() / item.getHeight();
            }
        }
    }

    @Override
    public boolean onGiftsLoaded(ArrayList<gift.GiftItem> giftItems) {
        // Stores the loaded gifts in GiftManager, refreshes them for this activity and rebuilds
        // the options menu.
        gift.GiftManager.setGiftList(giftItems);
        gift.GiftManager.updateGifts(this);
        invalidateOptionsMenu();
        return true;
    }

    /**
     * Posts to the main looper and holds the activity only weakly, so a delayed reload message
     * does not keep a finished activity alive; if the reference has been cleared, the message is
     * dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<ShopActivity> activityRef;

        public MainHandler(ShopActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShopActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        try {
                            // Message 1 is the reload queued by the selection handlers; any
                            // failure is logged and not rethrown.
                            activity.observeData();
                        } catch (Exception e) {
                            Log.e("TAG", "handleMessage service conn e=" + e.getMessage());
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == IdRes.iv_back) {
            finish();
        } else if (id == IdRes.iv_editor) {
            if (shopHelper != null) {
                // Launches the editor flow with requestCutout; if no provider supplied a handler,
                // the button does nothing.
                shopHelper.launch(this, requestCutout);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; any other result code leaves the shop open.
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                // The branch is entered only when key-select-uris is present, while the path
                // itself is read from key-select-paths. Only the first path is used, and a missing
                // or empty list returns without finishing.
                if (data.hasExtra("key-select-uris")) {
                    List<String> allPhotoPaths = data.getStringArrayListExtra("key-select-paths");
                    String photoPath = "";
                    if (allPhotoPaths != null && allPhotoPaths.size() > 0) {
                        photoPath = allPhotoPaths.get(0);
                    } else {
                        return;
                    }
                    // The launching intent is reused as the result, so its original extras travel
                    // back together with the chosen photo and the details of the last selected
                    // item.
                    Intent pageIntent = getIntent();
                    pageIntent.putExtra("key_shop_image_uri", photoPath);
                    pageIntent.putExtra("key_shop_fileName", fileName);
                    pageIntent.putExtra("key_background_title", backgroundTitle);
                    pageIntent.putExtra("key_stencil_background_position", stencilPosition);
                    pageIntent.putExtra("key_radio_size", radioSize);
                    setResult(RESULT_OK, pageIntent);
                    finish();
                }
            } else if (requestCode == requestCutout) {
                if (shopHelper != null) {
                    shopHelper.handleResult(this, null, null, data, getSupportFragmentManager(), false, true);
                }
            }
        }
    }
}
