/*
 * Runs the home screen: a toolbar, two tabs bound to the ViewPager of a FileManagerHomeFragment, a
 * selection bar, a bottom banner and a tip asking for more media access. onCreate picks the theme
 * from night mode, adds the fragment and builds the views, but the tabs are only attached once the
 * fragment calls back through homeCallback. While the activity is started it receives selection
 * events from EventBus, swaps the toolbar and selection bar, and forwards each event to the
 * fragment. Activity results and shared-element returns go back out on EventBus, and the
 * permission results started through PromotionHelper come back in onPermissionsResult.
 */
package com.fenvaro.photos.gallery.home

import event.ActivityResultEvent
import event.ResultEvent
import event.SelectModeChangeEvent
import event.SelectCountEvent
import a9.AttrIds
import a9.GalleryIds
import a9.GalleryLayouts
import a9.StringIds
import a9.StyleIds
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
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
import com.fenvaro.photos.gallery.simple.GalleryAttrs
import com.fenvaro.photos.gallery.simple.GalleryColors
import com.fenvaro.photos.gallery.simple.base.SimpleBaseActivity
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.setImmersiveMode
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.widget.TabItem
import com.fenvaro.promotion.ads.helper.AdsHelper
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.ui.util.EventBusRegistrar
import app.ui.util.NightModeManager
import app.ui.util.PermissionHelper
import app.ui.util.UiUtils
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import util.AndroidVersion
import util.DensityUtils
import v7.HomeCallback
import app.ui.util.PermissionCallback
import ve.PermissionItem
import ve.PromotionHelper
import app.gallery.callback.DetailActivityProvider
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import ye.GiftConfig

/**
 * Names LibMediaDetailActivity as the detail screen through DetailActivityProvider, although
 * isDetailEnabled at the end of the class returns false.
 */
class LibCameraHomeActivity : SimpleBaseActivity(), PermissionCallback,
    DetailActivityProvider {

    private lateinit var toolbar: Toolbar
    private lateinit var tabLayout: TabLayout
    private lateinit var libCameraHomeFragment: FileManagerHomeFragment
    private var giftBadgeView: GiftBadgeActionView? = null
    private lateinit var selectTopView: SelectTopView
    private var bottomBannerView: FrameLayout? = null
    private lateinit var tipsNeedMorePermission: View
    /**
     * Set when onCreate first posts the delayed preload, so one activity instance posts it only
     * once.
     */
    private var isDelayedTaskPosted = false
    /**
     * Copies the last SelectModeChangeEvent, so it is false until such an event arrives; it hides
     * the permission tip and controls whether count events update the selection bar.
     */
    private var isSelectMode = false

    private val viewModel: GalleryViewModel by viewModels()

    override val detailActivityClass: Class<out BaseDetailActivity>
        get() = LibMediaDetailActivity::class.java

    /**
     * Read by tab position in setupTabLayout, so it needs one entry for each ViewPager page, or
     * indexing past its two entries throws.
     */
    private val tabTitles = listOf(
        StringIds.firstTabTitle,
        StringIds.secondTabTitle,
    )

    /**
     * The fragment calls onReady when its viewPager can be attached, and only then are the tabs
     * built.
     */
    private val homeCallback: HomeCallback = object : HomeCallback {
        override fun onReady() {
            onFragmentReady()
        }
    }

    /**
     * Sends the selection bar's buttons to the fragment; libCameraHomeFragment is assigned in
     * onCreate before initViews hands this callback to the bar.
     */
    private val selectCallback: SelectCallback = object : SelectCallback {
        override fun selectAll() {
            libCameraHomeFragment.handleSelectAction()
        }

        override fun clearSelection() {
            libCameraHomeFragment.handleDeselectAction()
        }

        override fun clearSelectedAlbums() {
            libCameraHomeFragment.handleCancelAction()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that the layout set below is inflated with
        // the dark or light style.
        val consumeNightMode: Boolean =
            NightModeManager.getInstance(this).isNightMode()
        super.setTheme(if (consumeNightMode) StyleIds.StyleDark else StyleIds.StyleLight)
        super.onCreate(savedInstanceState)
        setImmersiveMode(consumeNightMode, statusBarBg = UiUtils.getAttrColor(this, GalleryAttrs.systemBarColor))
        setContentView(GalleryLayouts.activityLibCameraHome)

        // With "key-full-screen" true the root stops fitting system windows and draws under the
        // system bars; with no extras the layout's own setting stays.
        intent.extras?.let {
            val isFullScreen = it.getBoolean("key-full-screen", false)
            findViewById<ConstraintLayout>(GalleryIds.home_root).fitsSystemWindows =
                !isFullScreen
        }

        // doInit runs here only below Android U; from U on it is not called in this method.
        if (!AndroidVersion.isAtLeastU()) {
            doInit()
        }

        PromotionHelper.requestPermissions(this, this)

        // The fragment gets the same extras. A fragment commit runs asynchronously, so the ready
        // callback set just after it is in place before the fragment starts its lifecycle.
        libCameraHomeFragment = FileManagerHomeFragment.newInstance(intent?.extras)
        supportFragmentManager
            .beginTransaction()
            .replace(GalleryIds.home_container, libCameraHomeFragment)
            .commit()
        libCameraHomeFragment.setReadyCallback(homeCallback)
        // initViews must run before the preload below, because tabLayout is what posts it.
        initViews()

        if (!isDelayedTaskPosted) {
            isDelayedTaskPosted = true

            // Preloading waits 3000 ms on the tabLayout's message queue, leaving the first frames
            // to the visible screen.
            tabLayout.postDelayed({
                viewModel.preloadData()
            }, 3000)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are posted on EventBus so that subscribed fragments get them too.
        EventBus.getDefault().post(ActivityResultEvent(requestCode, resultCode, data))
    }

    override fun onResume() {
        super.onResume()

        // From U on, the tip shows only when no selection is active and hasMediaPermissions(this,
        // false) is false; it is checked on each resume because access can change while the app is
        // away.
        if (AndroidVersion.isAtLeastU()) {
            tipsNeedMorePermission.visibility = if (isSelectMode || PermissionHelper.hasMediaPermissions(
                    this, false
                )
            ) View.GONE else View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        // Events are only received between onStart and onStop, so a selection change posted while
        // stopped is not seen here.
        EventBusRegistrar.register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusRegistrar.unregister(this)
    }

    override fun onBackPressed() {
        // Back-stack entries are popped first; otherwise the home fragment may handle back, and
        // the activity finishes only when it returns false.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            if (!libCameraHomeFragment.handleBackPressed()) {
                finish()
            }
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        // The class loader is set so MediaItem can be read from the extras; a ResultEvent with the
        // item and the source container id is posted only when an item is present.
        if (resultCode == Activity.RESULT_OK && data != null) {
            data.setExtrasClassLoader(MediaItem::class.java.classLoader)
            val mediaItem =
                data.getParcelableExtra<MediaItem>("key-result-shared")
            val scrollContainerId =
                data.getStringExtra("args-from-fragment")

            mediaItem?.let {
                EventBus.getDefault()
                    .post(ResultEvent(it, scrollContainerId))
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    private fun onFragmentReady() {
        setupTabLayout()
    }

    private fun setupTabLayout() {
        val buttonLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        buttonLayoutParams.gravity = Gravity.CENTER
        // Tab 0 gets a 10 dp right margin and tab 1 a 10 dp left margin, which leaves about 20 dp
        // between the two centered tabs; other positions get no margin.
        TabLayoutMediator(tabLayout, libCameraHomeFragment.viewPager) { tab, position ->
            val tabLayoutParams = LinearLayout.LayoutParams(buttonLayoutParams)
            when (position) {
                0 -> tabLayoutParams.rightMargin = DensityUtils.dp2px(this@LibCameraHomeActivity, 10f)
                1 -> tabLayoutParams.leftMargin = DensityUtils.dp2px(this@LibCameraHomeActivity, 10f)
            }
            val tabItem =
                TabItem(this@LibCameraHomeActivity).also {
                    it.layoutParams = tabLayoutParams
                    it.text = getString(tabTitles[position])
                    it.setTextColor(UiUtils.getAttrColor(this@LibCameraHomeActivity, AttrIds.attrSecondary))
                }
            tab.setCustomView(tabItem)
            // 解决Tab内部边距
            ViewCompat.setPaddingRelative(tab.view, 0, 0, 0, 0)
        }.attach()
    }

    private fun initViews() {
        toolbar = findViewById<Toolbar>(GalleryIds.home_toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // When the gift is not hidden, its action view is kept for badge updates and shown as
        // GiftConfig allows; otherwise giftBadgeView stays null, so the badge update later is
        // skipped.
        toolbar.menu.findItem(GalleryIds.gift_item)?.let {
            if (!PromotionHelper.shouldHideGift(this)) {
                giftBadgeView = (it.actionView as GiftBadgeActionView)
                giftBadgeView?.setGiftColor(UiUtils.getAttrColor(this, AttrIds.attrPrimary))
                it.isVisible = GiftConfig.isGiftEnabled()
            } else {
                it.isVisible = false
            }
        }
        // Search opens SearchFragment in search_container, tagged with its simple class name, and
        // consumes the click; every other item returns false.
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == GalleryIds.search_item) {
                addFragment(
                    SearchFragment.newInstance(
                        intent?.extras
                    ),
                    GalleryIds.search_container,
                    SearchFragment::class.simpleName
                )
                true
            } else {
                false
            }
        }
        tabLayout = findViewById<TabLayout>(GalleryIds.home_tab)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // The cast works because setupTabLayout gives each tab a TabItem as its custom view,
            // so the selected tab takes the tabSelected color.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    (it.customView as TabItem).setTextColor(
                        ContextCompat.getColor(
                            this@LibCameraHomeActivity,
                            GalleryColors.tabSelected
                        )
                    )
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    (it.customView as TabItem).setTextColor(
                        UiUtils.getAttrColor(
                            this@LibCameraHomeActivity,
                            AttrIds.attrSecondary
                        )
                    )
                }
            }
        })
        selectTopView = findViewById<SelectTopView>(GalleryIds.select_top_bar).also {
            it.init()
            it.setSelectCallback(selectCallback)
        }
        val bannerView = findViewById<FrameLayout>(GalleryIds.bottom_banner)
        // The banner is loaded with the application context and kept in bottomBannerView so
        // onDestroy can release it.
        AdsHelper.getInstance(application).loadBanner(application, bannerView)
        bottomBannerView = bannerView

        tipsNeedMorePermission = findViewById<View>(GalleryIds.tips_need_more_permission).also {
            it.setOnClickListener {
                // Tapping the tip asks for more media access; onResume checks again whether the
                // tip is still needed.
                permissionRequester().requestMoreMediasPermissions(true)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        // The toolbar turns INVISIBLE rather than GONE, so its space stays taken while the
        // selection bar is shown.
        isSelectMode = event.isSelectMode
        selectTopView.visibility = if (event.isSelectMode) View.VISIBLE else View.GONE
        toolbar.visibility = if (event.isSelectMode) View.INVISIBLE else View.VISIBLE
        libCameraHomeFragment.onSelectModeChangeEvent(event)

        if (AndroidVersion.isAtLeastU()) {
            tipsNeedMorePermission.visibility = if (isSelectMode || PermissionHelper.hasMediaPermissions(
                    this, false
                )
            ) View.GONE else View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChangeEvent(event: SelectCountEvent) {
        // Counts that arrive outside select mode are ignored.
        if (isSelectMode) {
            selectTopView.setSelectCount(event.selectCount)
            selectTopView.setAllSelected(event.isAllSelected)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        bottomBannerView?.let {
            AdsHelper.getInstance(application)
                .destroyBanner(it)
        }
    }

    override fun onPermissionsResult(nonPermissions: ArrayList<PermissionItem>): Boolean {
        PromotionHelper.handleDeniedPermissions(nonPermissions)
        // An IllegalStateException from initialize is only printed, so the badge update still
        // runs; the method always returns true.
        try {
            PromotionHelper.initialize(this)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        if (GiftConfig.isGiftEnabled()) {
            giftBadgeView?.updateBadge()
        }
        return true
    }

    override fun isDetailEnabled(): Boolean {
        return false
    }

}
