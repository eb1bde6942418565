/*
 * Tests the home screen: its day and night colours, the shop tabs and the banner, the
 * media-permission flow that guards edit, collage and cutouts, and the intents each button sends
 * to the gallery picker, the editor and the cutout screen. Permission answers are delivered by
 * calling onRequestPermissionsResult directly with the last request the shadow recorded, so each
 * test decides what is granted or denied. Picker results come back through receiveResult. Every
 * test first resets the stored theme choices, so only the qualifiers decide the colours.
 */
package com.fenvaro.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.gallery.GalleryConfig;
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import app.editor.cutout.StickerShopFragment;
import app.ui.util.NightModeManager;
import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;

    @Before
    public void followSystemTheme() {
        app = ApplicationProvider.getApplicationContext();
        // Both stored theme choices are set to the same value before each test, so a choice left
        // by an earlier test cannot change the colours.
        GalleryConfig.setTheme(app, -1);
        NightModeManager.Companion.getInstance(app).setNightMode(-1);
    }

    private HomeActivity start() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A short pause after setup for work that setup posted.
        Screens.idleUntil(() -> false, 100);
        return home;
    }

    private void grantMediaPermissions() {
        // Granting up front lets the buttons go straight to the picker without asking.
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    private static void answer(Activity activity, int result) {
        // Answers the last request with the same result for every permission, under that request's
        // own code, so the activity matches the answer to its request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void homeScreenShowsLogoButtonsAndTheShopTabsInDayColours() {
        HomeActivity home = start();

        ImageView logo = home.findViewById(R.id.home_logo);
        // The logo is loaded after setup, so the test waits up to 3 s for it.
        assertTrue(Screens.idleUntil(() -> logo.getDrawable() != null, 3000));
        for (int id : new int[]{R.id.home_gallery, R.id.home_edit, R.id.home_collage, R.id.home_cutouts, R.id.home_setting}) {
            assertTrue(home.findViewById(id).hasOnClickListeners());
        }
        // The home container holds the sticker shop, whose tab layout has five tabs.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof StickerShopFragment);
        TabLayout tabs = home.findViewById(R.id.edit_center_tab_layout);
        assertEquals(5, tabs.getTabCount());
        assertEquals(Color.WHITE, ((ColorDrawable) home.findViewById(R.id.home_root_view).getBackground()).getColor());
    }

    @Test
    @Config(qualifiers = "night")
    public void nightModeTurnsHomeDark() {
        HomeActivity home = start();

        assertEquals(Color.BLACK, ((ColorDrawable) home.findViewById(R.id.home_root_view).getBackground()).getColor());
        assertEquals(Color.BLACK, ((ColorDrawable) home.findViewById(R.id.home_top_bar).getBackground()).getColor());
    }

    @Test
    public void deniedMediaPermissionShowsTheRationaleThenTheAppSettings() {
        HomeActivity home = start();

        home.findViewById(R.id.home_edit).performClick();
        assertEquals(Arrays.asList(PermissionHelper.getMediaPermissions()),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // With every media permission denied and no rationale flag set, the home screen shows its
        // rationale dialog.
        answer(home, PackageManager.PERMISSION_DENIED);

        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.findViewById(R.id.confirm).performClick();
        // Confirming the dialog opens the app details settings for this package, started for a
        // result with request code 1.
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.fromParts("package", home.getPackageName(), null), settings.intent.getData());
        assertEquals(1, settings.requestCode);
    }

    @Test
    public void photosAllowedAndVideosDeniedWithARationaleAsksAgainInsteadOfTheAppSettings() {
        HomeActivity home = start();

        // The user allows photos but denies the rest, which the system would still explain.
        home.findViewById(R.id.home_edit).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        String[] asked = first.requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Only the first permission is granted, both in the result array and on the shadow, so
        // checks made after the answer agree with it.
        results[0] = PackageManager.PERMISSION_GRANTED;
        shadowOf(app).grantPermissions(asked[0]);
        for (int i = 1; i < asked.length; i++) {
            // The remaining permissions are marked as ones the system would still explain, which
            // should lead to a new request instead of the settings screen.
            shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(asked[i], true);
        }
        home.onRequestPermissionsResult(first.requestCode, asked, results);
        // The system ends its pending request as it answers; the direct call above does not.
        ReflectionHelpers.setField(home, "mHasCurrentPermissionsRequest", false);

        // Confirming the rationale dialog here should ask for the permissions again.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        // Comparing by identity shows that a new request was recorded, not the first one again.
        assertTrue("the media permissions are asked for again", again != first);
        assertEquals(Arrays.asList(PermissionHelper.getMediaPermissions()), Arrays.asList(again.requestedPermissions));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertTrue("not the app settings", started == null
                || !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction()));
    }

    @Test
    public void grantedMediaPermissionAsksForMediaLocationThenOpensThePicker() {
        HomeActivity home = start();

        home.findViewById(R.id.home_edit).performClick();
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        // Once media access is granted, the next request is for ACCESS_MEDIA_LOCATION alone.
        answer(home, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_MEDIA_LOCATION),
                Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        // Denying media location does not block anything; the picker still opens.
        answer(home, PackageManager.PERMISSION_DENIED);

        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(CGallerySelectActivity.class.getName(), picker.getComponent().getClassName());
    }

    @Test
    public void bannerSlotShowsTheAdAndBackFinishes() {
        HomeActivity home = start();

        ViewGroup banner = home.findViewById(R.id.home_bottom_banner_layout);
        // The banner container must have exactly one child view.
        assertEquals(1, banner.getChildCount());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void galleryAndSettingsButtonsOpenTheirScreens() {
        grantMediaPermissions();
        HomeActivity home = start();

        home.findViewById(R.id.home_gallery).performClick();
        // The gallery screen is matched by its class name as a string.
        assertEquals("com.fenvaro.photos.gallery.home.LibCameraHomeActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_setting).performClick();
        assertEquals(HomeSettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editAndCollagePickPhotosThenOpenTheEditor() {
        grantMediaPermissions();
        HomeActivity home = start();
        Uri a = Uri.parse("content://media/external/images/media/1");
        Uri b = Uri.parse("content://media/external/images/media/2");

        home.findViewById(R.id.home_edit).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CGallerySelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Edit starts the picker for a result with request code 1, media type 2 and exactly one
        // photo.
        assertEquals(1, pick.requestCode);
        assertEquals(2, pick.intent.getIntExtra("args-media-type", 0));
        assertEquals(1, pick.intent.getIntExtra("args-min-select-count", 0));
        assertEquals(1, pick.intent.getIntExtra("args-max-select-count", 0));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("key-select-uris", new ArrayList<>(Arrays.asList(a))));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        // A single picked photo opens the editor in single mode with that uri.
        assertEquals("single", editor.getStringExtra("key_editor_type"));
        assertEquals(Arrays.asList(a), editor.getParcelableArrayListExtra("extra-image-uris"));

        home.findViewById(R.id.home_collage).performClick();
        pick = shadowOf(home).getNextStartedActivityForResult();
        // Collage asks the picker for 2 to 9 photos and opens the editor in poster mode with all
        // of them.
        assertEquals(2, pick.intent.getIntExtra("args-min-select-count", 0));
        assertEquals(9, pick.intent.getIntExtra("args-max-select-count", 0));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("key-select-uris", new ArrayList<>(Arrays.asList(a, b))));
        editor = shadowOf(home).getNextStartedActivity();
        assertEquals("poster", editor.getStringExtra("key_editor_type"));
        assertEquals(Arrays.asList(a, b), editor.getParcelableArrayListExtra("extra-image-uris"));
    }

    @Test
    public void cutoutsPickOnePhotoThenOpenTheCutoutScreen() {
        grantMediaPermissions();
        HomeActivity home = start();

        home.findViewById(R.id.home_cutouts).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CGallerySelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The cutouts result holds both uris and file paths. The cutout screen gets the path, with
        // isUri false, SaveType 3 and key_style true.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("key-select-uris", new ArrayList<>(Arrays.asList(Uri.parse("content://media/1"))))
                .putStringArrayListExtra("key-select-paths", new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg"))));

        Intent cutout = shadowOf(home).getNextStartedActivity();
        assertEquals(AiCutoutLibraryActivity.class.getName(), cutout.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/a.jpg", cutout.getStringExtra("imagePath"));
        assertEquals(3, cutout.getIntExtra("SaveType", 0));
        assertFalse(cutout.getBooleanExtra("isUri", true));
        assertTrue(cutout.getBooleanExtra("key_style", false));
    }
}
