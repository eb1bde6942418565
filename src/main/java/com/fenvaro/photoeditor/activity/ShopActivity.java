/*
 * Shows the sticker shop with a white or black look derived from the theme preferences. It hosts
 * AllPosterFragment in the container and opens StickerShowActivity when a group is clicked.
 * onCreate computes backgroundType first, because the window, ShopPrefs, the views and the
 * fragment all depend on it.
 */
package com.fenvaro.photoeditor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import app.welnono.AllPosterFragment;

import entity.StickerGroup;

import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity;

import callbacks.GroupClickListener;

import k6.ShopPrefs;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import photoeditor.plus.nuts.R;

import appconfig.ThemeUtils;

import promo.AppUtils;

public class ShopActivity extends AppCompatActivity implements GroupClickListener {

    /**
     * 0 means light and 1 means dark. The value is also passed to StickerShowActivity under
     * "key-background-type".
     */
    private int backgroundType = 0;
    private GiftSwitchView giftView;

    private void initViews(Boolean isWhite){
        giftView = findViewById(R.id.shop_gift_view);
        // Attaches the gift view to this activity's lifecycle before AppUtils configures it.
        giftView.attach(getLifecycle());
        AppUtils.setupGiftView(this,giftView);
        findViewById(R.id.shop_layout).setBackgroundColor(isWhite ? Color.WHITE : Color.BLACK);
        int color = isWhite ? Color.BLACK : Color.WHITE;
        ImageView back = findViewById(R.id.iv_shop_back);
        back.setColorFilter(color);
        back.setOnClickListener(this::onBackClick);
        TextView title = findViewById(R.id.tv_shop_title);
        title.setTextColor(color);
    }

    private void onBackClick(View view){
        finish();
    }

    /**
     * Light mode adds dark status icons, plus dark navigation icons on Android O and later. Both
     * bars are painted solid black or white to match.
     */
    private void setupWindow(boolean dark) {
        Window window = getWindow();
        // 获取当前版本号
        int sdkVersion = Build.VERSION.SDK_INT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!dark) {
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (!dark && sdkVersion >= Build.VERSION_CODES.O) {
            flag |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flag);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(dark? Color.BLACK : Color.WHITE);
        window.setStatusBarColor(dark? Color.BLACK : Color.WHITE);
    }

    @Override
    public void onGroupClick(StickerGroup group) {
        Intent intent = new Intent(this, StickerShowActivity.class);
        intent.putExtra("key-background-type",backgroundType);
        intent.putExtra("key-group-name",group.getName());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean followTheme = ThemeUtils.isFollowTheme(this);
        // When following the system, the type is 1 in dark mode. Otherwise it is 1 only for the
        // "default" editor style. Example: follow off and style "white" give 0, a white window and
        // ShopPrefs type "white".
        backgroundType = followTheme ?
                (ThemeUtils.isSystemDark(this) ? 1 : 0 ):
                ("default".equals(ThemeUtils.getEditorStyle(this))? 1 : 0);
        setupWindow(backgroundType == 0 ? false : true);
        ShopPrefs.setBackgroundType(backgroundType == 0? "white" : "default");
        ShopPrefs.setDarkTheme(followTheme);
        setContentView(R.layout.activity_shop);
        initViews(backgroundType == 0 ? true : false);

        // ShopPrefs.getTheme() is read here, after the two setters above have run. replace leaves
        // only this fragment in the container.
        AllPosterFragment groupFragment =  AllPosterFragment.newInstance(backgroundType, false, false, false, ShopPrefs.getTheme());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.shop_container, groupFragment);
        transaction.commit();
    }
}
