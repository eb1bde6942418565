/*
 * Shows the app's settings screen and gives it a light or dark look, taken from stored preferences
 * or from the system dark mode. onCreate sets up the window, reads the system dark state, binds
 * the views in initViews and then runs initThemeSettings, which reads the "follow_theme" and
 * "key_editor_style" preferences and calls applyTheme to color everything. The fields followTheme,
 * editorStyle, isSystemDark and selectedThemeIndex are shared by applyTheme, the click handler and
 * the theme dialog callback. That callback writes them back to preferences and reapplies the
 * theme. Row clicks open the feedback, editor settings, privacy, update or rating screens, some of
 * them behind an ad prompt.
 */
package com.fenvaro.photoeditor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.photos.gallery.GalleryConfig;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import java.util.Locale;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;

import adcallback.AdCallback;
import appconfig.AppInfo;
import appconfig.ThemeUtils;
import appconfig.VersionUtils;
import dialog.ThemeDialog;
import util.DisplayUtils;
import photoeditor.plus.nuts.R;
import promo.AppUtils;
import prompt.PromptCallback;
import rate.RateManager;

public class HomeSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = HomeSettingActivity.class.getSimpleName();

    /**
     * Labels for the theme row, indexed by selectedThemeIndex. Index 0 follows the system, 1 is
     * white and 2 is dark, matching the indices that onThemeSelected handles.
     */
    private String[] themeString;
    private ConstraintLayout ll_home_setting;

    private AppCompatImageView iv_setting_back;
    private AppCompatTextView tv_setting_title;
    private AppCompatImageView iv_setting_theme_icon;
    private AppCompatTextView tv_setting_theme;
    private AppCompatTextView tv_setting_theme_content;
    private AppCompatImageView iv_setting_theme_right;

    private AppCompatImageView iv_setting_picture_icon;
    private AppCompatTextView tv_setting_picture;
    private AppCompatImageView iv_setting_picture_right;

    private AppCompatImageView iv_setting_privacy_icon;
    private AppCompatTextView tv_setting_privacy;
    private AppCompatImageView iv_setting_privacy_right;

    private AppCompatImageView iv_setting_feedback_icon;
    private AppCompatTextView tv_setting_feedback;
    private AppCompatImageView iv_setting_feedback_right;

    private AppCompatImageView iv_setting_update_icon;
    private AppCompatTextView tv_setting_update;
    private AppCompatImageView iv_setting_update_right;

    private AppCompatTextView tv_setting_version;

    private AppCompatImageView iv_setting_rate_icon;
    private AppCompatTextView tv_setting_rate;
    private AppCompatImageView iv_setting_rate_right;

    private int foregroundColor;
    private int backgroundColor;

    /**
     * Editor style name. "default" stands for the dark look, and applyTheme and the click handlers
     * treat any other value as light.
     */
    private String editorStyle="white";
    private SharedPreferences sp;
    /**
     * Index into themeString for the current choice. applyTheme and the dialog callback set it,
     * and it is passed to ThemeDialog as the current selection.
     */
    private int selectedThemeIndex=0;
    /**
     * True when the look follows the system dark mode instead of a stored style. It is loaded from
     * "follow_theme", which defaults to true.
     */
    private boolean followTheme;
    /**
     * Set in onCreate from ThemeUtils before initThemeSettings reads it, and false until then.
     */
    private boolean isSystemDark=false;

    private FrameLayout bannerLayout;

    private LinearLayout ll_setting_theme,ll_setting_picture,ll_setting_privacy,ll_setting_update,ll_setting_rate;

    /**
     * Needs initViews to have run first, because it writes the version label and rotates the row
     * arrows. It also assigns sp, so saveBoolean and saveString do nothing before it runs.
     */
    private void initThemeSettings() {

        themeString = new String[]{getString(R.string.fenvaro_setting_default_dialog_title),
                getString(R.string.fenvaro_setting_white_dialog_title),
                getString(R.string.fenvaro_setting_dark_dialog_title)};
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        followTheme = sp.getBoolean("follow_theme", true);
        editorStyle = sp.getString("key_editor_style", "white");
        int selectedThemeIndex=0;
        tv_setting_version.setText(VersionUtils.getVersionName(this)+"");
        // When following the system, the editor gets "default" in dark mode and the stored style
        // otherwise, and the label index stays 0. Example: follow_theme true, system light and
        // stored "white" give EditorConfig style "white" and label themeString[0].
        if (followTheme) {
            if(isSystemDark){
                EditorConfig.setStyle("default");
            }else{
                EditorConfig.setStyle(editorStyle);
            }
        } else {
            // With a fixed style, "default" maps to index 2 and any other value maps to 1. For
            // example, a stored "white" gives index 1.
            if("default".equals(editorStyle)){
                selectedThemeIndex=2;//dark
            }else{
                selectedThemeIndex=1;//white
            }
            EditorConfig.setStyle(editorStyle);
        }
        applyTheme(true,selectedThemeIndex);

        // Arabic and Persian are written right to left, so the row arrows are turned 180 degrees
        // to point the other way.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ar") | language.equals("fa")) {
            iv_setting_theme_right.setRotation(180);
            iv_setting_picture_right.setRotation(180);
            iv_setting_privacy_right.setRotation(180);
            iv_setting_feedback_right.setRotation(180);
            iv_setting_update_right.setRotation(180);
            iv_setting_rate_right.setRotation(180);
        }
    }

    /**
     * Looks up every row view and registers this activity as the click listener for the back arrow
     * and the six rows; onClick tells them apart by view id. It also starts loading the banner
     * into the bottom container.
     */
    private void initViews() {
        ll_home_setting = findViewById(R.id.ll_home_setting);
        iv_setting_back = findViewById(R.id.iv_setting_back);
        tv_setting_title = findViewById(R.id.tv_setting_title);
        iv_setting_back.setOnClickListener(this);

        ll_setting_theme = findViewById(R.id.ll_setting_theme);
        ll_setting_theme.setOnClickListener(this);
        iv_setting_theme_icon = findViewById(R.id.iv_setting_theme_icon);
        tv_setting_theme = findViewById(R.id.tv_setting_theme);
        tv_setting_theme_content = findViewById(R.id.tv_setting_theme_content);
        iv_setting_theme_right = findViewById(R.id.iv_setting_theme_right);

        ll_setting_picture = findViewById(R.id.ll_setting_picture);
        ll_setting_picture.setOnClickListener(this);
        iv_setting_picture_icon = findViewById(R.id.iv_setting_picture_icon);
        tv_setting_picture = findViewById(R.id.tv_setting_picture);
        iv_setting_picture_right = findViewById(R.id.iv_setting_picture_right);

        ll_setting_privacy = findViewById(R.id.ll_setting_privacy);
        ll_setting_privacy.setOnClickListener(this);
        iv_setting_privacy_icon = findViewById(R.id.iv_setting_privacy_icon);
        tv_setting_privacy = findViewById(R.id.tv_setting_privacy);
        iv_setting_privacy_right = findViewById(R.id.iv_setting_privacy_right);

        findViewById(R.id.ll_setting_feedback).setOnClickListener(this);
        iv_setting_feedback_icon = findViewById(R.id.iv_setting_feedback_icon);
        tv_setting_feedback = findViewById(R.id.tv_setting_feedback);
        iv_setting_feedback_right = findViewById(R.id.iv_setting_feedback_right);

        ll_setting_update = findViewById(R.id.ll_setting_update);
        ll_setting_update.setOnClickListener(this);
        iv_setting_update_icon = findViewById(R.id.iv_setting_update_icon);
        tv_setting_update = findViewById(R.id.tv_setting_update);
        iv_setting_update_right = findViewById(R.id.iv_setting_update_right);

        tv_setting_version = findViewById(R.id.tv_setting_version);

        ll_setting_rate = findViewById(R.id.ll_setting_rate);
        ll_setting_rate.setOnClickListener(this);
        iv_setting_rate_icon = findViewById(R.id.iv_setting_rate_icon);
        tv_setting_rate = findViewById(R.id.tv_setting_rate);
        iv_setting_rate_right = findViewById(R.id.iv_setting_rate_right);

        bannerLayout  = findViewById(R.id.settings_bottom_banner_layout);
        AdsHelper.getInstance(getApplication()).loadBanner(getApplicationContext(),bannerLayout);
    }

    /**
     * Writes one boolean preference asynchronously through apply. The write is skipped without
     * error while sp is still unset.
     */
    private void saveBoolean(String key,boolean value){
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putBoolean(key, value);
                editor.apply();
            }
        }
    }
    /**
     * Does the same as saveBoolean for strings, with the same null check on sp.
     */
    private void saveString(String key,String value){
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, value);
                editor.apply();
            }
        }
    }
    /**
     * Recomputes the colors from the current EditorConfig style and refreshes the screen. When
     * following the theme, dark is the system state; otherwise it is whether the style is
     * "default". Example: followTheme false and style "default" give dark, so the foreground is
     * white, the background is black and the label is themeString[selectedindex].
     */
    private void applyTheme(boolean isChange, int selectedindex) {
        editorStyle = EditorConfig.getStyle();
        boolean isDark;
        if(followTheme){
            isDark = isSystemDark;
        }else{
            isDark = "default".equals(editorStyle);
        }
        selectedThemeIndex = selectedindex;
        if (!isDark) {
            foregroundColor = getResources().getColor(R.color.black);
            backgroundColor = getResources().getColor(R.color.white);
        } else {
            foregroundColor = getResources().getColor(R.color.white);
            backgroundColor = getResources().getColor(R.color.black);
        }
        iv_setting_back.setColorFilter(foregroundColor);
        tv_setting_theme_content.setText(themeString[selectedThemeIndex]);

        // Row colors are applied when the look is light or when isChange is set. Both calls in
        // this class pass true, so every row is recolored each time.
        if (!isDark || isChange) {
            ll_home_setting.setBackgroundColor(backgroundColor);
            tv_setting_title.setTextColor(foregroundColor);

            iv_setting_theme_icon.setColorFilter(foregroundColor);
            tv_setting_theme.setTextColor(foregroundColor);
            iv_setting_theme_right.setColorFilter(foregroundColor);

            iv_setting_picture_icon.setColorFilter(foregroundColor);
            tv_setting_picture.setTextColor(foregroundColor);
            iv_setting_picture_right.setColorFilter(foregroundColor);

            iv_setting_privacy_icon.setColorFilter(foregroundColor);
            tv_setting_privacy.setTextColor(foregroundColor);
            iv_setting_privacy_right.setColorFilter(foregroundColor);

            iv_setting_feedback_icon.setColorFilter(foregroundColor);
            tv_setting_feedback.setTextColor(foregroundColor);
            iv_setting_feedback_right.setColorFilter(foregroundColor);

            iv_setting_update_icon.setColorFilter(foregroundColor);
            tv_setting_update.setTextColor(foregroundColor);
            iv_setting_update_right.setColorFilter(foregroundColor);

            iv_setting_rate_icon.setColorFilter(foregroundColor);
            tv_setting_rate.setTextColor(foregroundColor);
            iv_setting_rate_right.setColorFilter(foregroundColor);
        }

        // Dark mode replaces the system UI flags with LAYOUT_FULLSCREEN alone. This drops the
        // light status and navigation bar flags that setupWindow set, so the bar icons turn light,
        // and the navigation bar is painted black.
        if (isDark  ) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flag);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(getResources().getColor(R.color.black));
        } else {
            // Light mode hands the system bars over to DisplayUtils.setLightSystemBars.
            DisplayUtils.setLightSystemBars(this, true);
        }
    }

    /**
     * Runs before setContentView. It lets content draw under a transparent status bar with dark
     * status icons, and adds dark navigation icons on Android O and later, where that flag exists.
     * applyTheme later overrides this for dark mode.
     */
    private void setupWindow() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        int sdkInt = Build.VERSION.SDK_INT;
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if ( sdkInt >= Build.VERSION_CODES.O) {
            flag |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flag);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.parseColor("#96FFFFFF"));
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        // If AppInfo.showAdThen returns true, it has taken over, and back navigation happens only
        // in onAccepted. If it returns false, the activity goes back at once.
        if(!AppInfo.showAdThen(HomeSettingActivity.this, new PromptCallback() {
            @Override
            public void onAccepted() {
                HomeSettingActivity.super.onBackPressed();
            }
        })){
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_setting_back) {
            onBackPressed();
        } else if(id==R.id.ll_setting_feedback){
            // The feedback screen gets 2 for dark and 1 for light, using the same rule as
            // applyTheme to decide whether the look is dark.
            int selectedIndex;
            boolean currentDarkMode;
            if(followTheme){
                currentDarkMode=isSystemDark;
            }else{
                currentDarkMode="default".equals(editorStyle);
            }
            if(currentDarkMode){
                selectedIndex=2;
            }else{
                selectedIndex=1;
            }
            FeedbackActivity.start(HomeSettingActivity.this,selectedIndex);
        } else if(id==R.id.ll_setting_picture){
            // Follows the same pattern as onBackPressed. Editor settings opens right away when
            // showAdThen returns false, and otherwise in onProceed; onSkip leaves the user on this
            // screen.
            if(!AppInfo.showAdThen(HomeSettingActivity.this, new AdCallback() {
                @Override
                public void onProceed() {
                    Intent intent = new Intent(HomeSettingActivity.this, EditorSettingActivity.class);
                    HomeSettingActivity.this.startActivity(intent);
                }

                @Override
                public void onSkip() {

                }
            })){
                Intent intent = new Intent(HomeSettingActivity.this, EditorSettingActivity.class);
                HomeSettingActivity.this.startActivity(intent);
            }
        }  else if(id==R.id.ll_setting_privacy){
            PrivacyActivity.start(HomeSettingActivity.this, AppInfo.privacyUrl);
        } else if(id==R.id.ll_setting_update){
            AppUtils.openUpdate(HomeSettingActivity.this);
        } else if(id==R.id.ll_setting_rate){
            RateManager.rateApp(HomeSettingActivity.this);
        } else if(id==R.id.ll_setting_theme){
            boolean currentDarkMode;
            if(followTheme){
                currentDarkMode=isSystemDark;
            }else{
                currentDarkMode="default".equals(editorStyle);
            }
            // ThemeDialog receives the current index and the dark state, which is computed the
            // same way as in applyTheme.
            ThemeDialog themeDialog=new ThemeDialog(HomeSettingActivity.this, selectedThemeIndex, currentDarkMode);
            themeDialog.setOnThemeSelectedListener(new ThemeDialog.OnThemeSelectedListener() {
                @Override
                public void onThemeSelected(int selectedIndex) {
                    // Index 2 fixes the dark style, 1 fixes white, and 0 follows the system with
                    // the style picked from isSystemDark. Any other value leaves editorStyle and
                    // followTheme unchanged. gallery_style becomes 1 for dark and 0 for white, and
                    // stays -1 when following the system.
                    selectedThemeIndex =selectedIndex;
                    int gallery_style=-1;
                    if (selectedThemeIndex == 2) {
                        editorStyle = "default";
                        gallery_style=1;
                        followTheme = false;
                        saveBoolean("follow_theme", false);
                    } else if (selectedThemeIndex == 1) {
                        editorStyle = "white";
                        gallery_style=0;
                        followTheme = false;
                        saveBoolean("follow_theme", false);
                    } else {
                        if(selectedThemeIndex == 0){
                            editorStyle=isSystemDark?"default":"white" ;
                            followTheme = true;
                            saveBoolean("follow_theme", true);
                        }
                    }
                    GalleryConfig.setTheme(HomeSettingActivity.this,gallery_style);
                    EditorConfig.setStyle(editorStyle);
                    // While following the system, the stored style is "white", so a later start in
                    // light mode resolves to white. Otherwise the chosen style is stored. Example:
                    // index 2 saves follow_theme false and key_editor_style "default".
                    saveString("key_editor_style", followTheme ? "white" : editorStyle);
                    applyTheme(true,selectedIndex);
                }
            });
            themeDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. Window flags are set before the content, isSystemDark is set
        // before initThemeSettings, and initViews runs before initThemeSettings because the latter
        // writes to the views.
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_home_setting);
        isSystemDark = ThemeUtils.isSystemDark(this);
        Log.e(TAG, "HomeSettingActivity.java--onCreate: " );
        initViews();
        initThemeSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "HomeSettingActivity.java--onDestroy: " );
        // The banner is destroyed through AdsHelper and its container is emptied; the container is
        // null-checked before clearing.
        AdsHelper.getInstance(getApplication()).destroyBanner(bannerLayout);
        if (bannerLayout != null) {
            bannerLayout.removeAllViews();
        }
    }

    @Override
    protected  void onResume() {
        super.onResume();
        // Checked on every resume, so the banner is hidden whenever premium status is found on
        // return to this screen.
        if(AppUtils.isPremium(this)){
            bannerLayout.setVisibility(View.GONE);
        }
    }
}
