/*
 * Tests the file-manager flavour of the gallery home on a fake device with four Camera photos. The
 * single test checks the two tab titles and waits for the timeline to list the four photos. It
 * then long-presses one photo to enter select mode, selects all, and presses back to leave select
 * mode without closing the activity. The photo grid sits one fragment level deeper here than on
 * the camera home, so timeline searches the child fragments.
 */
package com.fenvaro.photos.gallery.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.photos.gallery.FakeMediaStore;
import com.fenvaro.photos.gallery.GalleryTestState;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.google.android.material.tabs.TabLayout;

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

import app.adapter2.MediaAdapter;
import app.gallery.fragment.MediaListFragment;
import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/** The gallery home in its file-manager flavour: the media timeline and the albums. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibFileManagerHomeActivityTest {

    @Before
    public void deviceWithPhotos() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        GalleryTestState.reset();
        FakeMediaStore.install();
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        File camera = new File(app.getCacheDir(), "DCIM/Camera");
        camera.mkdirs();
        for (int i = 1; i <= 4; i++) {
            FakeMediaStore.addPhoto(camera, i, 100, "Camera", FakeMediaStore.COLORS[i]);
        }
    }

    /**
     * Looks at each top-level fragment's child fragments for a MediaListFragment that has a view.
     * Until one is loaded it returns null, which mediaCount turns into -1, so polls keep waiting.
     */
    private static RecyclerView timeline(LibFileManagerHomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page instanceof MediaListFragment && page.getView() != null) {
                    return page.getView().findViewById(R.id.recycler_view);
                }
            }
        }
        return null;
    }

    /**
     * Counts only MediaItem rows, ignoring headers, and returns -1 when the list or its adapter is
     * missing so polls stay false.
     */
    private static int mediaCount(RecyclerView list) {
        if (list == null || list.getAdapter() == null) return -1;
        MediaAdapter adapter = (MediaAdapter) list.getAdapter();
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof MediaItem) count++;
        }
        return count;
    }

    @After
    public void closeScreens() {
        GalleryTestState.closeScreens();
    }

    @Test
    public void theHomeListsTheMediaAndALongPressSelectsWithTheTopBar() throws Exception {
        LibFileManagerHomeActivity home = GalleryTestState.show(LibFileManagerHomeActivity.class, null);
        // Runs four seconds of main-looper time so the home's delayed media loading starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        TabLayout tabs = home.findViewById(R.id.home_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Photos", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Albums", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        assertTrue("the timeline lists the four photos",
                Screens.idleUntil(() -> mediaCount(timeline(home)) == 4, 10000));
        Screens.idleUntil(() -> false, 1500);
        Screens.save(home.getWindow().getDecorView(), "gallery-file-manager-home");

        RecyclerView grid = timeline(home);
        int position = 0;
        while (!(((MediaAdapter) grid.getAdapter()).getItem(position) instanceof MediaItem)) position++;
        // A final copy of position for the lambda below.
        int pressed = position;
        Screens.idleUntil(() -> grid.findViewHolderForAdapterPosition(pressed) != null, 2000);
        // A long press enters select mode, and the top bar then shows "1 selected".
        grid.findViewHolderForAdapterPosition(pressed).itemView.performLongClick();
        View selectBar = home.findViewById(R.id.select_top_bar);
        assertTrue(Screens.idleUntil(() -> selectBar.getVisibility() == View.VISIBLE, 2000));
        TextView count = selectBar.findViewById(R.id.tv_title);
        assertEquals("1 selected", count.getText().toString());

        // Select all, then back leaves select mode.
        selectBar.findViewById(R.id.tv_select_all).performClick();
        // Select all takes the count from 1 to all 4 photos.
        assertTrue(Screens.idleUntil(() -> "4 selected".contentEquals(count.getText()), 2000));
        // In select mode, back only closes the top bar and leaves the home open.
        home.onBackPressed();
        assertTrue(Screens.idleUntil(() -> selectBar.getVisibility() == View.GONE, 2000));
        assertFalse(home.isFinishing());
    }
}
