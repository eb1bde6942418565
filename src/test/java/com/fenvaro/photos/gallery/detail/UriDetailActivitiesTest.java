/*
 * Robolectric tests that open the camera and the file-manager detail screens with the MediaStore
 * uri of a single photo, on a fake device that has four photos in a Camera folder and two in a
 * Download folder. Each test waits for the screen to show the photo's title and a pager sized to
 * the photo's folder or album. It then checks the toolbar menu and saves a screenshot. The camera
 * test also checks that the full-screen menu item hands over to the camera home and closes the
 * detail screen. The @Before method builds the device state for every test, and the @After method
 * closes the screens.
 */
package com.fenvaro.photos.gallery.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvaro.photos.gallery.FakeMediaStore;
import com.fenvaro.photos.gallery.GalleryTestState;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/** The camera's and the file manager's detail screens, started with a photo's uri. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UriDetailActivitiesTest {
    /**
     * The camera test passes this folder's path as the album extra, so it is kept after setup.
     */
    private File camera;

    @Before
    public void deviceWithTwoFolders() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        GalleryTestState.reset();
        FakeMediaStore.install();
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        // Both folders sit under the app's cache directory and are created before any photo is
        // added to them.
        camera = new File(app.getCacheDir(), "DCIM/Camera");
        File downloads = new File(app.getCacheDir(), "Download");
        camera.mkdirs();
        downloads.mkdirs();
        // Ids 1 to 4 go to Camera and ids 5 and 6 go to Download, so the Camera album holds 4
        // photos and the Download folder holds 2.
        for (int i = 1; i <= 4; i++) {
            FakeMediaStore.addPhoto(camera, i, 100, "Camera", FakeMediaStore.COLORS[i]);
        }
        FakeMediaStore.addPhoto(downloads, 5, 300, "Download", FakeMediaStore.COLORS[5]);
        FakeMediaStore.addPhoto(downloads, 6, 300, "Download", FakeMediaStore.COLORS[0]);
    }

    /**
     * Appends the id to the external images content uri, so photo(3) is that uri ending in "/3".
     */
    private static Uri photo(long id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Used as a polled condition, so it returns false rather than throwing while the title view or
     * the pager adapter is not there yet; it holds only once the title matches and the pager has
     * exactly count pages.
     */
    private static boolean showing(Activity screen, String title, int count) {
        TextView titleView = screen.findViewById(R.id.tv_title);
        ViewPager2 pager = screen.findViewById(R.id.detail_pager);
        return titleView != null && title.contentEquals(titleView.getText())
                && pager.getAdapter() != null && pager.getAdapter().getItemCount() == count;
    }

    /**
     * Closes every screen shown during the test, so the next test does not start with one left
     * open.
     */
    @After
    public void closeScreens() {
        GalleryTestState.closeScreens();
    }

    @Test
    public void theCameraDetailShowsThePhotoAmongItsAlbumAndOpensTheGalleryFullScreen() throws Exception {
        // Opens photo 3 inside the Camera album by path and asks for the full-screen flavour
        // through the boolean extra.
        Intent intent = new Intent().setData(photo(3)).putExtra("key-album-path", camera.getPath())
                .putExtra("key-full-screen", true);
        LibCameraDetailActivity screen = GalleryTestState.show(LibCameraDetailActivity.class, intent);
        assertTrue("the four photos of the camera album, from the third",
                Screens.idleUntil(() -> showing(screen, "IMG_3.png", 4), 10000));
        ViewPager2 pager = screen.findViewById(R.id.detail_pager);
        // Of the album's four pages, the pager is expected to open on position 1 for photo 3.
        assertEquals(1, pager.getCurrentItem());
        // The condition is never true, so this runs the main looper for the whole 1.5 s and lets
        // pending work finish before the screenshot.
        Screens.idleUntil(() -> false, 1500);
        Screens.save(screen.getWindow().getDecorView(), "gallery-camera-detail");

        ActionMenuView toolbarMenu = screen.findViewById(R.id.detail_toolbar_menu);
        assertTrue(toolbarMenu.getMenu().findItem(R.id.menu_slideshow) != null);
        // Triggers the full-screen item as a tap would, without opening the menu.
        toolbarMenu.getMenu().performIdentifierAction(R.id.menu_full_screen, 0);
        // The shadow records the started intent instead of launching it, so the target class and
        // extras can be read back.
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(LibCameraHomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("key-full-screen", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFileManagerDetailShowsThePhotoAmongItsFolder() throws Exception {
        // No album extra is given, so the screen must find the photo's folder from the uri alone:
        // Download, with photos 5 and 6.
        Intent intent = new Intent().setData(photo(5));
        LibFileManagerDetailActivity screen =
                GalleryTestState.show(LibFileManagerDetailActivity.class, intent);
        assertTrue("the two photos of the download folder",
                Screens.idleUntil(() -> showing(screen, "IMG_5.png", 2), 10000));
        ActionMenuView toolbarMenu = screen.findViewById(R.id.detail_toolbar_menu);
        // The file-manager detail toolbar has exactly one menu item.
        assertEquals(1, toolbarMenu.getMenu().size());
        Screens.idleUntil(() -> false, 1500);
        Screens.save(screen.getWindow().getDecorView(), "gallery-file-manager-detail");
    }
}
