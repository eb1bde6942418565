/*
 * Runs the album list fragment inside the camera home screen against two photo folders, and checks
 * its rows, its toolbar title, its banner slot and its long-press selection. The setup puts two
 * photos in one bucket and one in another before any screen opens, so the first load sees both
 * folders. The test opens the home screen and adds the fragment with an immediate commit. It waits
 * for six laid-out rows and saves a screenshot, then long-presses the first row to bring up the
 * select bar.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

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
import java.time.Duration;

import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/** The album list with a select bar: a long press selects an album, shown in the top bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectableAlbumFragmentTest {

    @Before
    public void twoAlbums() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        GalleryTestState.reset();
        FakeMediaStore.install();
        // The permissions are granted before the first screen opens, so the first load already has
        // them.
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        File camera = new File(app.getCacheDir(), "DCIM/Camera");
        File screenshots = new File(app.getCacheDir(), "Pictures/Screenshots");
        camera.mkdirs();
        screenshots.mkdirs();
        // Two photos share bucket 100 and one sits in bucket 200, which gives the two folder rows
        // among the six counted below.
        FakeMediaStore.addPhoto(camera, 1, 100, "Camera", FakeMediaStore.COLORS[1]);
        FakeMediaStore.addPhoto(camera, 2, 100, "Camera", FakeMediaStore.COLORS[2]);
        FakeMediaStore.addPhoto(screenshots, 3, 200, "Screenshots", FakeMediaStore.COLORS[3]);
    }

    @After
    public void closeScreens() {
        GalleryTestState.closeScreens();
    }

    @Test
    public void theAlbumsAreListedAndALongPressSelectsOne() throws Exception {
        LibCameraHomeActivity home = GalleryTestState.show(LibCameraHomeActivity.class, null);
        // Advances the main looper clock four seconds, so the home screen's queued start-up work
        // runs before the fragment is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        SelectableAlbumFragment albums = SelectableAlbumFragment.Companion.newInstance(null, 0);
        // commitNow attaches the fragment synchronously, so getView returns its view on the next
        // line.
        home.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, albums).commitNow();

        View root = albums.getView();
        RecyclerView list = root.findViewById(R.id.album_list);
        // The two folders, the recycle bin, the private album, more albums and the New album cell.
        assertTrue(Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6
                && list.getChildCount() == 6, 10000));
        assertEquals("Albums", ((Toolbar) root.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("the banner slot shows an ad", 1, ((ViewGroup) root.findViewById(R.id.gallery_bannerAd)).getChildCount());
        // The condition never holds, so this waits its full 1500 ms before the screenshot is
        // taken.
        Screens.idleUntil(() -> false, 1500);
        Screens.save(home.getWindow().getDecorView(), "gallery-selectable-albums");

        // Long-pressing the first row enters selection mode, and the select bar's title then
        // counts one album.
        list.getChildAt(0).performLongClick();
        View selectBar = root.findViewById(R.id.select_top_bar);
        assertTrue(Screens.idleUntil(() -> selectBar.getVisibility() == View.VISIBLE, 2000));
        assertEquals("1 selected", ((TextView) selectBar.findViewById(R.id.tv_title)).getText().toString());
    }
}
