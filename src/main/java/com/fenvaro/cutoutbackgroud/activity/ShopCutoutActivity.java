/*
 * Hosts a ShopFragment inside a themed screen that has a back button and a gift switch. onCreate
 * reads the same launch extras as the shop screen and finds the views, then initFragment applies
 * the theme and attaches a ShopFragment built from those extras. If the fragment manager already
 * holds a ShopFragment in the container, as after the activity is recreated, that instance is
 * reused and no second one is added. The gift list is bound to the switch again on each resume.
 */
package com.fenvaro.cutoutbackgroud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.image2.CutoutUtils;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import gift.GiftItem;
import gift.GiftLoadListener;
import gift.GiftManager;

import res.ColorRes;
import res.IdRes;
import res.LayoutRes;

public class ShopCutoutActivity extends AppCompatActivity implements
        GiftLoadListener,
        View.OnClickListener {

    private AppCompatImageView backButton;
    private int requestCode;
    private GiftSwitchView giftView;
    private ShopFragment cutoutFragment;
    private AppCompatTextView titleView;
    private boolean showEditor = false;
    private String styleType = "default";
    private String titleStyle = "Dark";
    private int interceptSize = 0;
    private LinearLayoutCompat rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(LayoutRes.activity_shop_cutout);

        readIntent();
        findViews();
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gifts are bound only when both the switch view and a loaded gift list exist.
        ArrayList<GiftItem> giftItems = GiftManager.getGiftList();
        if (null != giftView && null != giftItems) {
            giftView.setGift(giftItems);
            GiftManager.bindGiftSwitch(this, giftView);
        }
    }

    // 读取商店页参数（style/title/editor）
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            requestCode = intent.getIntExtra("key_shop_request_code", -1);
            showEditor = intent.getBooleanExtra("key_shop_show_editor_button", false);
            // An absent extra yields null here, and a null styleType makes applyTheme apply
            // neither theme.
            styleType = intent.getStringExtra("key_shop_style_type");
            titleStyle = intent.getStringExtra("key_title_style");
            // An absent intercept size defaults to 0.
            interceptSize = intent.getIntExtra("key_intercept_Size", 0);
        }
    }

    // 应用主题并挂载ShopFragment
    private void initFragment() {
        // Runs before the fragment is attached and after findViews, since it uses rootLayout,
        // backButton and titleView.
        applyTheme();
        // Checking the container first keeps a restored fragment from having a new one stacked on
        // it after recreation.
        if (getSupportFragmentManager().findFragmentById(IdRes.fragment_container) instanceof ShopFragment) {
            cutoutFragment = (ShopFragment) getSupportFragmentManager().findFragmentById(IdRes.fragment_container);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A new fragment is created when none was restored, built from the extras read above.
        cutoutFragment = ShopFragment.newInstance(requestCode, styleType, showEditor, titleStyle, interceptSize);
        transaction.add(IdRes.fragment_container, cutoutFragment);
        transaction.commit();
    }

    // 初始化视图控件并绑定点击监听
    private void findViews() {
        backButton = findViewById(IdRes.iv_back);
        titleView = findViewById(IdRes.tv_title);
        giftView = findViewById(IdRes.gift_switch_view);
        rootLayout = findViewById(IdRes.cutout_root_layout);
        // Only the back button gets this listener, which is why onClick finishes without checking
        // the view id.
        backButton.setOnClickListener(this);
    }

    // 根据主题设置样式
    private void applyTheme() {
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
    public boolean onGiftsLoaded(ArrayList<GiftItem> giftItems) {
        // Saves the new gift list, refreshes it for this activity and rebuilds the options menu.
        GiftManager.setGiftList(giftItems);
        GiftManager.updateGifts(this);
        invalidateOptionsMenu();
        return true;
    }

    @Override
    public void onClick(final View view) {
        finish();
    }

}
