/*
 * Gallery home screen: it picks a light or dark theme before super.onCreate, places a HomeFragment
 * in the home container and builds the toolbar, tab row and selection bar around it. Tabs are
 * attached only after the fragment reports ready through a HomeCallback, because they need its
 * pager. While started, it listens on the event bus for select-mode and selection-count events and
 * swaps the toolbar for the selection bar. It also rebroadcasts shared-element return results and
 * activity results as events, and refreshes a gift badge when gift lists arrive.
 */
package com.fenvaro.photos.gallery.home

import event.ActivityResultEvent
import event.ResultEvent
import event.SelectCountEvent
import event.SelectModeChangeEvent
import a9.AttrIds
import a9.GalleryIds
import a9.GalleryLayouts
import a9.GalleryStrings
import a9.StyleIds
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import callback.SelectCallback
import com.fenvaro.photos.gallery.common.lib.ui.search.SearchFragment
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.detail.LibMediaDetailActivity
import com.fenvaro.photos.gallery.simple.GalleryColors
import com.fenvaro.photos.gallery.simple.base.SimpleBaseActivity
import com.fenvaro.photos.gallery.simple.ext.setImmersiveMode
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.widget.TabItem
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.ui.util.EventBusRegistrar
import app.ui.util.NightModeManager
import app.ui.util.UiUtils
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.DensityUtils
import v7.HomeCallback
import ve.GiftEntry
import ve.GiftManager
import ve.OnUpdateListener
import app.gallery.callback.DetailActivityProvider
import ye.GiftConfig

class LibFileManagerHomeActivity : SimpleBaseActivity(), OnUpdateListener, DetailActivityProvider {
    /**
     * Created in onCreate; setupTabs, selectCallback and onBackPressed all rely on it.
     */
    private lateinit var fileManagerHomeFragment: HomeFragment

    // viewModels
    private val viewModel: GalleryViewModel by viewModels()

    /**
     * Set before posting so that each instance schedules the delayed preload at most once.
     */
    private var delayedActionScheduled = false

    // View
    private lateinit var toolbar: Toolbar
    /**
     * Stays null when the toolbar menu has no gift item, and badge updates then do nothing.
     */
    private var giftBadgeView: GiftBadgeActionView? = null
    private lateinit var tabLayout: TabLayout
    private lateinit var selectTopView: SelectTopView

    // 是否处于多选状态
    private var selectMode = false

    /**
     * Indexed by tab position in setupTabs, so it needs one entry per pager page or
     * tabTitles[position] throws.
     */
    private val tabTitles = listOf(
        GalleryStrings.photos,
        GalleryStrings.albums
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and setContentView so that inflated views
        // pick it up.
        val isNightMode = NightModeManager.getInstance(this).isNightMode()
        setTheme(
            if (isNightMode) {
                StyleIds.themeDark
            } else {
                StyleIds.themeLight
            }
        )

        super.onCreate(savedInstanceState)
        setImmersiveMode(isNightMode)

        setContentView(GalleryLayouts.activityFileManagerHome)
        // A true "key-full-screen" extra turns off fitsSystemWindows on the root so content can
        // draw under the system bars; without extras the layout default stays.
        intent.extras?.let {
            val isFullScreen = it.getBoolean("key-full-screen", false)
            findViewById<ConstraintLayout>(GalleryIds.homeRoot).fitsSystemWindows =
                !isFullScreen
        }
        applyWindowSettings()
        // Gift list updates then arrive in onFilesUpdated.
        GiftManager.registerListener(this, this)

        fileManagerHomeFragment = HomeFragment.newInstance(intent?.extras)
        // commit() runs later, so the fragment's view and pager do not exist yet here; that is why
        // tab setup waits for the callback.
        supportFragmentManager.beginTransaction().replace(GalleryIds.homeContainer, fileManagerHomeFragment).commit()

        // Set synchronously in onCreate, before the pending transaction creates the fragment's
        // view, so onReady is not missed.
        fileManagerHomeFragment.setHomeCallback(tabSetupCallback)

        setupViews()
        if (!delayedActionScheduled) {
            delayedActionScheduled = true
            // Runs 3000 ms later on the main thread; tabLayout is assigned in setupViews, which
            // must run first.
            tabLayout.postDelayed({ viewModel.preloadData() }, 3000)
        }
    }

    private fun setupTabs() {
        // Each tab's custom view gets its own copy of these params.
        val text = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }

        TabLayoutMediator(
            tabLayout,
            fileManagerHomeFragment.mViewPager) { tab: TabLayout.Tab, position: Int ->
            val tabLayoutParams = LinearLayout.LayoutParams(text)
            // Tabs 0 and 1 get 10dp each on their facing sides, leaving a 20dp gap between the
            // titles; any other position gets no margin.
            when(position) {
                0 -> {
                    tabLayoutParams.rightMargin = DensityUtils.dp2px(this@LibFileManagerHomeActivity, 10f)
                }

                1 -> {
                    tabLayoutParams.leftMargin = DensityUtils.dp2px(this@LibFileManagerHomeActivity, 10f)
                }
            }
            tab.setCustomView(TabItem(this@LibFileManagerHomeActivity).apply {
                layoutParams = tabLayoutParams
                setText(getString(tabTitles[position]))
                // Every tab starts in the secondary color, and onTabSelected recolors whichever
                // tab is selected.
                setTextColor(UiUtils.getAttrColor(this@LibFileManagerHomeActivity, AttrIds.attrSecondary))
            })
            // Zeroing the tab padding lets the custom view's margins alone decide the spacing.
            tab.view.let { ViewCompat.setPaddingRelative(it, 0, 0, 0, 0) }
        }.attach()
    }

    /**
     * Passed to the fragment in onCreate; onReady builds the tabs once the fragment's pager
     * exists.
     */
    private val tabSetupCallback = object : HomeCallback {
        override fun onReady() {
            setupTabs()
        }
    }

    private fun setupViews() {
        toolbar = findViewById(GalleryIds.homeToolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The gift item is optional; its badge view is captured even when GiftConfig hides the
        // item.
        toolbar.menu.findItem(GalleryIds.giftMenuItem)?.let {
            giftBadgeView = it.actionView as GiftBadgeActionView
            giftBadgeView?.setGiftColor(
                UiUtils.getAttrColor(
                    this,
                    AttrIds.attrPrimary
                )
            )
            it.isVisible = GiftConfig.isGiftEnabled()
        }

        // Only search is handled; returning false for other items leaves them to default menu
        // handling.
        toolbar.setOnMenuItemClickListener {
            when(it.itemId) {
                GalleryIds.searchMenuItem -> {
                    // The search page gets the same intent extras and is tagged with its class
                    // simple name.
                    this@LibFileManagerHomeActivity.addFragment(
                        SearchFragment.newInstance(intent?.extras),
                        GalleryIds.searchContainer,
                        SearchFragment::class.simpleName
                    )
                    true
                }
                else -> false
            }
        }

        tabLayout = findViewById(GalleryIds.homeTab)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // The selected tab takes a fixed color resource, while unselected tabs go back to the
            // theme attribute color set in setupTabs.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    val primary = ContextCompat
                        .getColor(
                            this@LibFileManagerHomeActivity,
                            GalleryColors.selectedTabText
                        )
                    val iv = it.customView
                    // This cast relies on setupTabs having given every tab a TabItem custom view.
                    iv as TabItem
                    iv.setTextColor(primary)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    val secondary = UiUtils.getAttrColor(
                        this@LibFileManagerHomeActivity,
                        AttrIds.attrSecondary
                    )
                    val iv = it.customView
                    iv as TabItem
                    iv.setTextColor(secondary)
                }
            }
        })

        selectTopView = findViewById(GalleryIds.selectTopBar)
        selectTopView.init()
        selectTopView.setSelectCallback(selectCallback)
    }

    /**
     * Routes the selection bar's buttons to the home fragment.
     */
    private val selectCallback = object : SelectCallback {
        override fun selectAll() {
            fileManagerHomeFragment.enterEditMode()
        }

        override fun clearSelection() {
            fileManagerHomeFragment.selectAll()
        }

        override fun clearSelectedAlbums() {
            fileManagerHomeFragment.cancelSelection()
        }
    }

    /**
     * 选择模式改变事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        selectMode = event.isSelectMode
        selectTopView.visibility = if (event.isSelectMode) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the toolbar's space while the selection bar shows.
        toolbar.visibility = if (event.isSelectMode) View.INVISIBLE else View.VISIBLE
    }

    /**
     * 选择数量改变事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectCountEvent) {
        // Counts arriving outside select mode are dropped.
        if (selectMode) {
            selectTopView.setSelectCount(event.selectCount)
            selectTopView.setAllSelected(event.isAllSelected)
        }
    }

    override fun onStart() {
        super.onStart()
        // Event handlers here receive events only between onStart and onStop.
        EventBusRegistrar.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusRegistrar.unregister(this)
    }

    override fun onBackPressed() {
        // Stacked fragments such as search are popped first; after that the home fragment may
        // consume back, and only if it declines does the activity finish.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            if (!fileManagerHomeFragment.onBackPressed()) {
                finish()
            }
        }
    }

    override fun onFilesUpdated(list: ArrayList<GiftEntry>): Boolean {
        // A failing refresh is logged and swallowed so the badge update below still runs, and the
        // method returns true in either case.
        GiftManager.setGiftList(list)
        try {
            GiftManager.refresh(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        // 仅在显示礼物图标时执行
        if (GiftConfig.isGiftEnabled()) {
            giftBadgeView?.updateBadge()
        }
        return true
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        // Runs when coming back from a shared-element transition; a ResultEvent is posted only for
        // RESULT_OK with a non-null MediaItem.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Without this class loader, the MediaItem parcelable could not be unmarshalled from
            // the extras.
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val media =
                data.getParcelableExtra<MediaItem>("key-result-shared")
            val args = data.getStringExtra("args-from-fragment")
            media?.let {
                EventBus.getDefault()
                    .post(ResultEvent(it, args))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, is rebroadcast so subscribed fragments can
        // handle it.
        EventBus.getDefault()
            .post(
                ActivityResultEvent(requestCode, resultCode, data)
            )
    }

    /**
     * Detail screen class offered to DetailActivityProvider users; isDetailEnabled below still
     * reports false.
     */
    override val detailActivityClass: Class<out BaseDetailActivity>
        get() = LibMediaDetailActivity::class.java

    override fun isDetailEnabled(): Boolean {
        return false
    }
}
