/*
 * Runs a sticker shop screen that holds a shop list fragment and a group detail fragment in two
 * containers and shows one container at a time. onCreate reads the intent extras, binds views and
 * then sets up fragments, in that order, because setup uses the position and group name taken from
 * the extras. On a fresh start the shop fragment is created; after a restore, the existing
 * fragments only get their listeners attached again. When a group name is passed in, the group is
 * observed through DataViewModel and its detail is opened once. Back from the button or the system
 * hides the detail container if it is shown, and otherwise closes the activity.
 */
package com.fenvaro.cutoutbackgroud.activity

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import app.image2.CutoutUtils
import entity.StickerGroup
import com.fenvaro.cutoutbackgroud.fragment.StickerDetailFragment2
import com.fenvaro.cutoutbackgroud.fragment.StickerShopFragment
import data.viewmodel.DataViewModel
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import promotion.GiftEntity
import promotion.GiftHelper
import promotion.GiftListListener
import res.ColorRes
import res.IdRes
import res.LayoutRes

class ShopStickerActivity : AppCompatActivity(), GiftListListener,
    View.OnClickListener, StickerShopFragment.StickerShopListener, StickerDetailFragment2.BackListener {
    private var giftSwitchView: GiftSwitchView? = null
    private var backButton: AppCompatImageView? = null
    private var titleText: AppCompatTextView? = null
    private var bottomLayout: LinearLayoutCompat? = null
    private lateinit var flStickerShopFragment: FrameLayout
    private lateinit var flStickerDownload: FrameLayout

    private var stickerShopFragment: StickerShopFragment? = null
    private var stickerDownloadFragment: StickerDetailFragment2? = null

    private var stickerShopType = 0
    private lateinit var fragmentTransaction: FragmentTransaction

    /**
     * Becomes -1 when the intent has no position extra. It is passed to the shop fragment and to
     * the automatic detail open.
     */
    private var stickerPosition = 0
    private var groupName: String? = null
    /**
     * One-shot guard for opening the requested group automatically. It is cleared after the first
     * emission, and on restore it starts cleared when a detail fragment already exists.
     */
    private var autoSelectEnabled = true
    private var shopStyleType: String? = "default"

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.activity_shop_sticker)
        readIntentExtras()
        bindViews()
        setupFragments()
    }

    fun readIntentExtras() {
        intent?.let {
            stickerPosition = it.getIntExtra("key_shop_sticker_position", -1)
            groupName = it.getStringExtra("key_group_name")
            shopStyleType = it.getStringExtra("key_shop_style_type")
        }
    }

    fun bindViews() {
        backButton = findViewById(IdRes.back_button)
        titleText = findViewById(IdRes.title_text)
        giftSwitchView = findViewById(IdRes.gift_switch_view)
        bottomLayout = findViewById(IdRes.bottom_layout)
        flStickerShopFragment = findViewById(IdRes.cutout_sticker_shop_fragment)
        flStickerDownload = findViewById(IdRes.cutout_sticker_download)

        // Uses a non-null assertion, so the layout must contain back_button.
        backButton!!.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        val giftList = GiftHelper.getGiftList()
        // When the gift list is null, the switch view keeps its current content and is not bound.
        if (giftSwitchView != null && giftList != null) {
            giftSwitchView!!.setGift(giftList)
            GiftHelper.bindGiftSwitchView(this, giftSwitchView)
        }
    }

    fun setupFragments() {
        val color = androidx.core.content.ContextCompat.getColor(this, ColorRes.statusBar)
        CutoutUtils.applyStatusAndNavBarColors(this, color, color)

        val restoredShop = supportFragmentManager
            .findFragmentById(IdRes.cutout_sticker_shop_fragment) as? StickerShopFragment
        if (restoredShop != null) {
            // Fragments restored from saved state only need their listeners attached again.
            stickerShopFragment = restoredShop
            restoredShop.setShopListener(this)
            stickerDownloadFragment = supportFragmentManager
                .findFragmentById(IdRes.cutout_sticker_download) as? StickerDetailFragment2
            stickerDownloadFragment?.setListener(this)
            // Example: the activity is recreated while a detail is open, so the detail fragment is
            // found, the flag becomes false, and the restored detail is not replaced.
            autoSelectEnabled = stickerDownloadFragment == null
        } else {
            fragmentTransaction = supportFragmentManager.beginTransaction()
            // stickerShopType is never reassigned, so the shop is always created with type 0.
            stickerShopFragment = StickerShopFragment.newInstance(
                stickerShopType,
                stickerPosition
            )
            stickerShopFragment!!.setShopListener(this)

            stickerShopFragment?.let {
                fragmentTransaction.add(IdRes.cutout_sticker_shop_fragment, it)
            }
            fragmentTransaction.commit()
        }

        val groupNameMatch = groupName
        if (groupNameMatch != null) {
            val viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                .create(DataViewModel::class.java)
            val liveTag: LiveData<StickerGroup?> = viewModel.observeTagByName(groupNameMatch)

            // Opens the requested group's detail only the first time it arrives
            liveTag.observe(this) { stickerGroup: StickerGroup? ->
                if (stickerGroup != null && autoSelectEnabled) {
                    // Cleared before the call, so later emissions for the same group, such as data
                    // updates, do not replace the open detail.
                    autoSelectEnabled = false
                    onShopStickerSelected(stickerGroup, stickerPosition)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v!!.id == IdRes.back_button) {
            // Whether the detail container is visible is the only navigation state this code
            // checks.
            if (flStickerDownload.visibility == android.view.View.VISIBLE) {
                onBack()
            } else {
                finish()
            }
        }
    }

    override fun onBackPressed() {
        if (flStickerDownload.visibility == android.view.View.VISIBLE) {
            onBack()
        } else {
            finish()
        }
    }

    override fun onListChanged(list: ArrayList<GiftEntity?>?): Boolean {
        GiftHelper.setGiftList(list)
        GiftHelper.notifyGiftListChanged(this)
        // Always reports the change as handled.
        invalidateOptionsMenu()
        return true
    }

    override fun onShopStickerSelected(stickerGroup: StickerGroup?, position: Int) {
        stickerPosition = position
        // stickerGroup must be non-null here. Its name is kept so that groupName reflects the
        // latest selection.
        groupName = stickerGroup!!.name

        flStickerDownload.visibility = android.view.View.VISIBLE
        flStickerShopFragment.visibility = android.view.View.GONE

        // Uses replace, so each selection puts a fresh detail fragment in place of the previous
        // one. No back stack entry is added, so back presses are handled only by the visibility
        // toggle.
        fragmentTransaction = supportFragmentManager.beginTransaction()
        stickerDownloadFragment = StickerDetailFragment2.newInstance(stickerGroup.name)
        stickerDownloadFragment?.let {
            it.setListener(this)
            fragmentTransaction.replace(IdRes.cutout_sticker_download, it)
        }
        fragmentTransaction.commit()
    }

    /**
     * Only swaps the visibility of the two containers. The detail fragment stays attached until
     * the next selection replaces it.
     */
    override fun onBack() {
        flStickerDownload.visibility = android.view.View.GONE
        flStickerShopFragment.visibility = android.view.View.VISIBLE
    }
}
