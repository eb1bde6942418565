/*
 * Opens the viewer screen through a view intent for one photo, as another app would. It checks the
 * pager, the bottom-bar actions, the overflow menu, deletion, renaming and the theme colors. The
 * setup puts three photos in one bucket and a fourth in another, so the viewer's pages count only
 * the first folder's three. Each test starts from open, which shows the viewer and waits until its
 * title reads the file name of photo 2. Deletion and renaming both pass through a consent request,
 * which FakeMediaStore.agree answers before the result is checked.
 */
package com.fenvaro.photos.gallery.common.lib.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvaro.photos.gallery.FakeMediaStore;
import com.fenvaro.photos.gallery.GalleryTestState;
import com.fenvaro.photos.gallery.PopupMenus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import app.dialog.MediaInfoFragment;
import app.ui.util.NightModeManager;
import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/** Another app asks to view a photo: the viewer shows it among its folder's photos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionViewActivityTest {
    private Application app;

    @Before
    public void deviceWithAFolderOfPhotos() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        GalleryTestState.reset();
        FakeMediaStore.install();
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        File camera = new File(app.getCacheDir(), "DCIM/Camera");
        File other = new File(app.getCacheDir(), "Pictures/Other");
        camera.mkdirs();
        other.mkdirs();
        // Photos 1 to 3 go to bucket 100, the folder of the opened photo 2. Photo 4 sits in bucket
        // 200, so it must not appear in the pager.
        for (int i = 1; i <= 3; i++) {
            FakeMediaStore.addPhoto(camera, i, 100, "Camera", FakeMediaStore.COLORS[i]);
        }
        FakeMediaStore.addPhoto(other, 4, 200, "Other", FakeMediaStore.COLORS[4]);
    }

    private static Intent viewIntent(long id) {
        // Builds the media store's content URI for the given image id, the kind of URI another app
        // hands over.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    private static ActionViewActivity open(Intent intent) {
        ActionViewActivity viewer = GalleryTestState.show(ActionViewActivity.class, intent);
        // Waits up to ten seconds for the title to read IMG_2.png, the name of photo 2. Because of
        // this, every caller must pass an intent for photo 2.
        assertTrue("the viewer shows the photo", Screens.idleUntil(() -> {
            TextView title = viewer.findViewById(R.id.tv_title);
            return title != null && "IMG_2.png".contentEquals(title.getText());
        }, 10000));
        return viewer;
    }

    @After
    public void closeScreens() {
        GalleryTestState.closeScreens();
    }

    @Test
    public void aViewIntentFromAnotherAppShowsThePhotoAmongItsFolder() throws Exception {
        Intent intent = viewIntent(2);
        // Exactly one activity must answer the view intent, and it must be this viewer.
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, handlers.size());
        assertEquals(ActionViewActivity.class.getName(), handlers.get(0).activityInfo.name);

        ActionViewActivity viewer = open(intent);
        ViewPager2 pager = viewer.findViewById(R.id.detail_pager);
        // The photos of the same folder, newest first: 3, 2, 1.
        assertEquals(3, pager.getAdapter().getItemCount());
        // Photo 2 is the middle of 3, 2, 1, so the pager starts on index 1.
        assertEquals(1, pager.getCurrentItem());
        Screens.idleUntil(() -> false, 1500);
        Screens.save(viewer.getWindow().getDecorView(), "gallery-action-view");
    }

    @Test
    public void theBottomBarSharesAndTheMenuOpensWithAnotherAppAndShowsDetails() throws Exception {
        ActionViewActivity viewer = open(viewIntent(2));
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);

        viewer.findViewById(R.id.detail_bar_share).performClick();
        // The share click starts a chooser, and the actual share intent sits in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream must be the same content URI the viewer was opened with.
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.detail_bar_more).performClick();
        // Waits until the popup's titles include Open with before clicking that entry.
        assertTrue(Screens.idleUntil(() -> PopupMenus.titles().contains("Open with"), 3000));
        assertTrue(PopupMenus.click("Open with"));
        // Open with also starts a chooser, which wraps a view intent for the same URI.
        Intent openWith = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, openWith.getAction());
        assertEquals(uri, openWith.getData());

        viewer.findViewById(R.id.detail_bar_details).performClick();
        // The details fragment may sit at the top level or inside another fragment, so findInfo
        // looks in both. It counts as shown once its name field reads IMG_2.png.
        assertTrue(Screens.idleUntil(() -> {
            Fragment info = findInfo(viewer);
            if (info == null || info.getView() == null) return false;
            TextView name = info.getView().findViewById(R.id.name);
            return "IMG_2.png".contentEquals(name.getText());
        }, 5000));
        Screens.idleUntil(() -> false, 500);
        Screens.saveAllWindows("gallery-media-info");
    }

    @Test
    public void aPhotoDeletedInTheViewerLeavesItsPagesForTheNextPhoto() throws Exception {
        ActionViewActivity viewer = open(viewIntent(2));
        ViewPager2 pager = viewer.findViewById(R.id.detail_pager);
        assertEquals(3, pager.getAdapter().getItemCount());
        org.robolectric.shadows.ShadowActivity.IntentSenderRequest asked = shadowOf(viewer).getLastIntentSenderRequest();
        viewer.findViewById(R.id.detail_bar_delete).performClick();
        // The system asks before it moves the photo to its trash.
        FakeMediaStore.agree(viewer, asked);
        // Removing photo 2 from 3, 2, 1 leaves 3, 1. Index 1 then holds photo 1, which is why the
        // title becomes IMG_1.png.
        assertTrue(Screens.idleUntil(() -> pager.getAdapter().getItemCount() == 2, 5000));
        TextView title = viewer.findViewById(R.id.tv_title);
        assertTrue(Screens.idleUntil(() -> "IMG_1.png".contentEquals(title.getText()), 3000));
    }

    @Test
    public void aRenameShowsTheNewNameAtOnce() throws Exception {
        ActionViewActivity viewer = open(viewIntent(2));
        viewer.findViewById(R.id.detail_bar_more).performClick();
        assertTrue(Screens.idleUntil(() -> PopupMenus.titles().contains("Rename"), 3000));
        assertTrue(PopupMenus.click("Rename"));
        // The short idle lets the rename dialog appear before it is fetched as the latest dialog.
        Screens.idleUntil(() -> false, 300);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog's text field is found by walking its views rather than by an id.
        android.widget.EditText name = findEditText(dialog.getWindow().getDecorView());
        name.setText("Beach");
        org.robolectric.shadows.ShadowActivity.IntentSenderRequest asked = shadowOf(viewer).getLastIntentSenderRequest();
        dialog.findViewById(R.id.confirm).performClick();
        // Renaming also needs consent, which is granted here before the title is checked.
        FakeMediaStore.agree(viewer, asked);
        TextView title = viewer.findViewById(R.id.tv_title);
        assertTrue(Screens.idleUntil(() -> "Beach".contentEquals(title.getText()), 5000));
    }

    /**
     * Searches depth-first and returns the first EditText at or under the view, or null if there
     * is none.
     */
    private static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Checks each top-level fragment, then its direct children one level deep, for the details
     * fragment; returns null if neither level holds one.
     */
    private static Fragment findInfo(ActionViewActivity viewer) {
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaInfoFragment) return f;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof MediaInfoFragment) return c;
            }
        }
        return null;
    }

    @Test
    public void theViewerIsDarkInTheDarkThemeAndLightOtherwise() {
        // Forces the dark theme through the NightModeManager singleton before the first viewer is
        // created.
        NightModeManager.Companion.getInstance(app).forceNightMode(true);
        ActionViewActivity dark = open(viewIntent(2));
        // The first fragment in the viewer's manager is taken as the page, and its background must
        // be a ColorDrawable for the cast to hold.
        View darkPage = dark.getSupportFragmentManager().getFragments().get(0).getView();
        // 0xFF000000 is opaque black in ARGB, and 0xFFFFFFFF below is opaque white.
        assertEquals(0xFF000000, ((ColorDrawable) darkPage.getBackground()).getColor());

        // Nulling the static instance drops the forced night mode along with it; the second viewer
        // is then expected to have a white page.
        ReflectionHelpers.setStaticField(NightModeManager.class, "instance", null);
        ActionViewActivity light = open(viewIntent(2));
        View lightPage = light.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) lightPage.getBackground()).getColor());
    }

    @After
    public void dayModeAgain() {
        // Clears the night-mode singleton after each test, so a forced dark mode does not carry
        // into the next test.
        ReflectionHelpers.setStaticField(NightModeManager.class, "instance", null);
    }
}
