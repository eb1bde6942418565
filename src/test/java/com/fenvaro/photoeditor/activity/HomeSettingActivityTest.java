/*
 * Drives the home settings activity under Robolectric and checks its look, its rows and the
 * screens or intents each row opens. Every test starts the activity through start() and taps
 * through click(), and both drain the main looper so work the activity posts has run before
 * anything is asserted. The theme lives in default preferences under "follow_theme" and
 * "key_editor_style", and it shows up in EditorConfig, ThemeUtils and GalleryConfig, so tests
 * write those keys first and then compare colours, labels and saved values. Screens writes
 * screenshots of several states.
 */
package com.fenvaro.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.photos.gallery.GalleryConfig;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackSender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appconfig.AppInfo;
import appconfig.ThemeUtils;
import dialog.ThemeDialog;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/** The settings screen reached from home: its look, its rows and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingActivityTest {

    /**
     * Opaque ARGB colours, with alpha FF, compared against backgrounds and text colours read back
     * from views.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * The application context and its default preferences, fetched anew for each test in setUp.
     */
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Sets the editor style to "white" before each test, so a later check that it reads
        // "default" shows the activity changed it and no earlier test did.
        EditorConfig.setStyle("white");
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idling the main looper
     * then runs what it posted, such as banner or theme work, before the activity is returned.
     */
    private HomeSettingActivity start() {
        ActivityController<HomeSettingActivity> controller = Robolectric.buildActivity(HomeSettingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Casts the background to ColorDrawable, so a view painted with any other drawable fails the
     * test with ClassCastException instead of returning a colour.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String text(HomeSettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling after the tap lets click handlers that post work, such as showing a dialog or
     * starting an activity, finish before the test inspects the result.
     */
    private static void click(HomeSettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Version label, theme colours, banner slot.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsVersionLightColoursAndBannerWhenFollowingLightSystem() throws Exception {
        // No theme keys are saved and the qualifiers are not night, so the screen follows a light
        // system.
        HomeSettingActivity activity = start();

        assertEquals("1.0.0", text(activity, R.id.tv_setting_version));
        assertEquals(WHITE, background(activity.findViewById(R.id.ll_home_setting)));
        assertEquals(BLACK, ((TextView) activity.findViewById(R.id.tv_setting_title)).getCurrentTextColor());
        // While following the system, the theme row shows this label, the same one it returns to
        // after the follow option is picked in the dialog test.
        assertEquals(app.getString(R.string.fenvaro_setting_default_dialog_title), text(activity, R.id.tv_setting_theme_content));
        FrameLayout banner = activity.findViewById(R.id.settings_bottom_banner_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner slot must hold exactly one child, and a height above zero means it was laid
        // out with a real size, not just attached.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getHeight() > 0);
        // Saves a picture of the whole window under this name.
        Screens.save(activity.getWindow().getDecorView(), "home_setting_light");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedDarkChoiceColoursTheScreenDark() throws Exception {
        // Follow off with style "default" is the saved dark choice; commit() writes synchronously,
        // so the activity can read the value when it is created.
        prefs.edit().putBoolean("follow_theme", false).putString("key_editor_style", "default").commit();

        HomeSettingActivity activity = start();

        assertEquals(BLACK, background(activity.findViewById(R.id.ll_home_setting)));
        assertEquals(WHITE, ((TextView) activity.findViewById(R.id.tv_setting_theme)).getCurrentTextColor());
        assertEquals(app.getString(R.string.fenvaro_setting_dark_dialog_title), text(activity, R.id.tv_setting_theme_content));
        // The saved style reaches EditorConfig, replacing the "white" set in setUp.
        assertEquals("default", EditorConfig.getStyle());
        Screens.save(activity.getWindow().getDecorView(), "home_setting_dark");
    }

    @Test
    @Config(qualifiers = "night")
    public void followingANightSystemIsDarkWithoutChangingTheSavedStyle() {
        // Only the style is saved; with no "follow_theme" key the screen still follows the system,
        // which here is night.
        prefs.edit().putString("key_editor_style", "white").commit();

        HomeSettingActivity activity = start();

        assertTrue(ThemeUtils.isSystemDark(activity));
        assertEquals(BLACK, background(activity.findViewById(R.id.ll_home_setting)));
        // The night system gives EditorConfig the "default" style, while the stored preference
        // stays "white", so following the system changes only the runtime style and not what is
        // saved.
        assertEquals("default", EditorConfig.getStyle());
        assertEquals("white", prefs.getString("key_editor_style", null));
    }

    @Test
    @Config(qualifiers = "night")
    public void savedWhiteChoiceStaysWhiteOnANightSystem() {
        // An explicit white choice with follow off must win over the night qualifier.
        prefs.edit().putBoolean("follow_theme", false).putString("key_editor_style", "white").commit();
        HomeSettingActivity activity = start();

        assertEquals(WHITE, background(activity.findViewById(R.id.ll_home_setting)));
        assertEquals(app.getString(R.string.fenvaro_setting_white_dialog_title), text(activity, R.id.tv_setting_theme_content));
    }

    // The theme dialog saves the choice everywhere and recolours the screen.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void themeChoiceIsSavedAndRecoloursTheScreen() throws Exception {
        HomeSettingActivity activity = start();

        click(activity, R.id.ll_setting_theme);
        // The cast fails if the theme row opened anything other than a ThemeDialog.
        ThemeDialog dialog = (ThemeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Captures every window, so the dialog is saved on top of the screen.
        Screens.saveAllWindows("home_setting_theme_dialog");
        dialog.findViewById(R.id.rb_theme_dark).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // The fallback here is true, so reading false proves the dialog wrote follow off instead
        // of leaving the key absent.
        assertFalse(prefs.getBoolean("follow_theme", true));
        assertEquals("default", prefs.getString("key_editor_style", null));
        assertFalse(ThemeUtils.isFollowTheme(activity));
        assertEquals("default", ThemeUtils.getEditorStyle(activity));
        // GalleryConfig maps the choices to numbers: dark gives 1, white gives 0 and follow gives
        // -1, as the steps below check.
        assertEquals(1, GalleryConfig.getThemeMode(activity));
        assertEquals("default", EditorConfig.getStyle());
        // Chosen while following a light system: the screen must turn dark now, not on the next start.
        assertEquals(BLACK, background(activity.findViewById(R.id.ll_home_setting)));
        assertEquals(app.getString(R.string.fenvaro_setting_dark_dialog_title), text(activity, R.id.tv_setting_theme_content));

        // Each tap opens a new dialog, so getLatestDialog fetches the fresh one before its white
        // button is clicked.
        click(activity, R.id.ll_setting_theme);
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_theme_white).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("white", prefs.getString("key_editor_style", null));
        assertEquals(0, GalleryConfig.getThemeMode(activity));
        assertEquals(WHITE, background(activity.findViewById(R.id.ll_home_setting)));

        click(activity, R.id.ll_setting_theme);
        ShadowDialog.getLatestDialog().findViewById(R.id.rb_theme_follow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fallback is false, so true proves follow was written back.
        assertTrue(prefs.getBoolean("follow_theme", false));
        // Choosing follow keeps "white", the last explicit style, in the saved preference.
        assertEquals("white", prefs.getString("key_editor_style", null));
        assertEquals(-1, GalleryConfig.getThemeMode(activity));
        // Back to following a light system, so the row shows the follow label again.
        assertEquals(app.getString(R.string.fenvaro_setting_default_dialog_title), text(activity, R.id.tv_setting_theme_content));
    }

    @Test
    public void darkChoiceIsCheckedWhenTheDialogOpensAgain() {
        prefs.edit().putBoolean("follow_theme", false).putString("key_editor_style", "default").commit();
        HomeSettingActivity activity = start();

        click(activity, R.id.ll_setting_theme);

        // The reopened dialog must preselect the saved dark choice, so the dark button is checked
        // and follow is not.
        android.widget.RadioButton dark = ShadowDialog.getLatestDialog().findViewById(R.id.rb_theme_dark);
        android.widget.RadioButton follow = ShadowDialog.getLatestDialog().findViewById(R.id.rb_theme_follow);
        assertTrue(dark.isChecked());
        assertFalse(follow.isChecked());
    }

    // Picture settings, behind the ad gate.
    @Test
    public void pictureRowOpensEditorSettings() {
        HomeSettingActivity activity = start();

        click(activity, R.id.ll_setting_picture);

        // The tap starts EditorSettingActivity as the first queued activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorSettingActivity.class.getName(), next.getComponent().getClassName());
        // getNextStartedActivity removes what it returns, so null here shows the tap queued
        // exactly one activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    // Privacy page.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void privacyRowShowsThePrivacyAddress() throws Exception {
        HomeSettingActivity activity = start();

        click(activity, R.id.ll_setting_privacy);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        // Builds the privacy screen from the captured intent, so it gets the same extras the
        // settings screen sent.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        assertTrue(AppInfo.privacyUrl.startsWith("https://"));
        // The privacy address must use https and a host ending in ".example".
        assertTrue(Uri.parse(AppInfo.privacyUrl).getHost().endsWith(".example"));
        assertEquals(AppInfo.privacyUrl, ((TextView) privacy.findViewById(R.id.tv_privacy_url)).getText().toString());
        WebView webView = privacy.findViewById(R.id.wv_privacy);
        // The WebView shadow records the last URL loaded, which must be the same privacy address
        // shown as text.
        assertEquals(AppInfo.privacyUrl, shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        Screens.save(privacy.getWindow().getDecorView(), "privacy");
    }

    // Feedback in the screen's colours, sent on.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedbackOpensInTheScreenColoursAndSendsTheMessage() throws Exception {
        prefs.edit().putBoolean("follow_theme", false).putString("key_editor_style", "default").commit();
        HomeSettingActivity activity = start();

        click(activity, R.id.ll_setting_feedback);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        // Opened from the saved dark choice, the feedback screen must paint its own background
        // black.
        assertEquals(BLACK, background(feedback.findViewById(R.id.ll_feedback)));
        shadowOf(Looper.getMainLooper()).idle();
        Screens.save(feedback.getWindow().getDecorView(), "feedback_dark");

        // Counting from the list's size before sending keeps the check right even if the list
        // already holds entries.
        int before = FeedbackSender.getSent().size();
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("  Crops are slow  ");
        ((EditText) feedback.findViewById(R.id.et_feedback_contact)).setText("me@mail.example");
        feedback.findViewById(R.id.btn_feedback_send).performClick();

        assertEquals(before + 1, FeedbackSender.getSent().size());
        // Each sent entry is a String array of content, then contact; the content arrives trimmed,
        // so "  Crops are slow  " is sent as "Crops are slow".
        String[] sent = FeedbackSender.getSent().get(before);
        assertEquals("Crops are slow", sent[0]);
        assertEquals("me@mail.example", sent[1]);
        // A successful send finishes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedbackIsLightOnALightScreenAndRefusesAnEmptyMessage() throws Exception {
        HomeSettingActivity activity = start();

        click(activity, R.id.ll_setting_feedback);

        Intent next = shadowOf(activity).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        // With the light screen the feedback background is white.
        assertEquals(WHITE, background(feedback.findViewById(R.id.ll_feedback)));
        shadowOf(Looper.getMainLooper()).idle();
        Screens.save(feedback.getWindow().getDecorView(), "feedback_light");

        // Content of only spaces counts as empty: nothing is sent, the screen stays open and the
        // "feedback_empty" toast appears.
        int before = FeedbackSender.getSent().size();
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("   ");
        feedback.findViewById(R.id.btn_feedback_send).performClick();

        assertEquals(before, FeedbackSender.getSent().size());
        assertFalse(feedback.isFinishing());
        assertEquals(app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
    }

    // Update and rate open this app's page in the store.
    @Test
    public void updateAndRateOpenThisAppInTheStore() {
        HomeSettingActivity activity = start();
        // Both rows are expected to open the store's app URI built from this package name.
        Uri store = Uri.parse("market://details?id=" + app.getPackageName());

        click(activity, R.id.ll_setting_update);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(store, update.getData());

        click(activity, R.id.ll_setting_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getData());
    }

    @Test
    public void withoutAStoreAppTheStoreWebPageOpens() {
        HomeSettingActivity activity = start();
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);

        click(activity, R.id.ll_setting_rate);

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only the data URI is compared, so the fallback may use any action or flags.
        assertEquals(web.getData(), next.getData());
    }

    // Back goes through the ad gate and leaves.
    @Test
    public void backAndTheBackIconLeaveThroughTheAdGate() {
        HomeSettingActivity activity = start();
        // Pressing back must finish the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A fresh activity tests the back icon on its own, since the first one is already
        // finishing.
        HomeSettingActivity other = start();
        click(other, R.id.iv_setting_back);
        assertTrue(other.isFinishing());
    }

    @Test
    public void leavingTakesTheBannerOut() {
        // Keeps the controller instead of using start(), so the test can drive the lifecycle to
        // destroy.
        ActivityController<HomeSettingActivity> controller = Robolectric.buildActivity(HomeSettingActivity.class).setup();
        FrameLayout banner = controller.get().findViewById(R.id.settings_bottom_banner_layout);
        assertNotNull(banner.getChildAt(0));

        // The banner slot fetched before destroy must be empty afterwards, so leaving the screen
        // takes the banner view out.
        controller.pause().stop().destroy();

        assertEquals(0, banner.getChildCount());
    }
}
