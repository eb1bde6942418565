/*
 * Robolectric tests of the cutout album screen and of the cutout detail screen that a grid tap
 * starts. The album is opened on a folder of PNG files under the app's files directory. Setup
 * resets the gallery test state, installs the fake media store, grants media permissions and
 * writes three solid-colour cutouts with staggered modification times. Each test shows the album
 * through GalleryTestState, polls with Screens.idleUntil until the grid is filled, drives it with
 * clicks and checks what changed. The shown screens are closed after each test.
 */
package com.fenvaro.photos.gallery.simple.ui.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvaro.photos.gallery.FakeMediaStore;
import com.fenvaro.photos.gallery.GalleryTestState;
import com.fenvaro.photos.gallery.PopupMenus;
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/** The app's own folder of cutouts (files MediaStore does not list), and a cutout's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutAlbumChildrenActivityTest {
    /**
     * The cutout folder is set up fresh in each setup. Its path goes into the album intent, and
     * the delete test checks that it ends up empty.
     */
    private File cutouts;

    @Before
    public void aFolderOfCutouts() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        GalleryTestState.reset();
        FakeMediaStore.install();
        // The media permissions are granted before any screen is shown, so the album opens with
        // them already held.
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        cutouts = new File(app.getFilesDir(), "cutout");
        cutouts.mkdirs();
        // Each pass writes cutout_i.png for i from 1 to 3, a 64x64 bitmap filled with
        // FakeMediaStore.COLORS[i].
        for (int i = 1; i <= 3; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(FakeMediaStore.COLORS[i]);
            File file = new File(cutouts, "cutout_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The files are stamped one minute apart. cutout_1 gets 1_700_000_060_000 and cutout_3
            // gets 1_700_000_180_000, so cutout_3 is the newest file, which the detail test
            // expects at the first position.
            file.setLastModified(1_700_000_000_000L + i * 60_000L);
        }
    }

    /**
     * The album intent carries the folder path, file source type 1, media type 1 and the title
     * "Cutouts" that the first test reads back from the toolbar.
     */
    private Intent albumIntent() {
        return new Intent(ApplicationProvider.getApplicationContext(), CutoutAlbumChildrenActivity.class)
                .putExtra("key-album-path", cutouts.getPath())
                .putExtra("key-file-source-type", 1)
                .putExtra("args-media-type", 1)
                .putExtra("key-album-title", "Cutouts");
    }

    /**
     * Returns -1 while the grid or its adapter is missing, so a polled condition stays false
     * instead of throwing.
     */
    private static int count(RecyclerView grid) {
        return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getItemCount();
    }

    @After
    public void closeScreens() {
        GalleryTestState.closeScreens();
    }

    @Test
    public void theAlbumListsTheFolderAndATapOpensTheCutoutDetail() throws Exception {
        CutoutAlbumChildrenActivity album = GalleryTestState.show(CutoutAlbumChildrenActivity.class, albumIntent());
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        // The wait requires both three adapter items and three laid-out children, so the view
        // holder at position 0 exists for the tap below.
        assertTrue("the three cutouts", Screens.idleUntil(() -> count(grid) == 3 && grid.getChildCount() == 3, 10000));
        assertEquals("Cutouts", ((Toolbar) album.findViewById(R.id.children_toolbar)).getTitle().toString());
        // A condition that is never true makes idleUntil simply idle for 1.5 seconds, so the
        // thumbnails can load before the screenshot is saved.
        Screens.idleUntil(() -> false, 1500);
        Screens.save(album.getWindow().getDecorView(), "gallery-cutout-album");

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The album starts the detail screen for a result. The recorded intent is checked and then
        // reused to show the detail screen.
        ShadowActivity.IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(CutoutDetailActivity.class.getName(), started.intent.getComponent().getClassName());

        CutoutDetailActivity detail = GalleryTestState.show(CutoutDetailActivity.class, started.intent);
        // The detail screen opens on the tapped position 0, whose title is cutout_3, the newest
        // file, with all three files in the pager.
        assertTrue("the newest cutout, among the three", Screens.idleUntil(() -> {
            TextView title = detail.findViewById(R.id.tv_title);
            ViewPager2 pager = detail.findViewById(R.id.detail_pager);
            return title != null && "cutout_3".contentEquals(title.getText())
                    && pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3;
        }, 10000));
        Screens.idleUntil(() -> false, 1500);
        Screens.save(detail.getWindow().getDecorView(), "gallery-cutout-detail");

        // Files of another source get the short menu: save to the gallery, details.
        detail.findViewById(R.id.detail_bar_more).performClick();
        assertTrue(Screens.idleUntil(() -> PopupMenus.titles().contains("Save to gallery"), 3000));
        // The short menu has "Save to gallery" but no "Rename" entry.
        assertFalse(PopupMenus.titles().contains("Rename"));
    }

    @Test
    public void selectingAllAndDeletingRemovesTheFiles() {
        CutoutAlbumChildrenActivity album = GalleryTestState.show(CutoutAlbumChildrenActivity.class, albumIntent());
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        assertTrue(Screens.idleUntil(() -> grid.getChildCount() == 3, 10000));
        // A long click on a cell enters select mode, which is seen as the top select bar becoming
        // visible.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        View selectBar = album.findViewById(R.id.select_top_bar);
        assertTrue(Screens.idleUntil(() -> selectBar.getVisibility() == View.VISIBLE, 2000));
        selectBar.findViewById(R.id.tv_select_all).performClick();
        album.findViewById(R.id.select_bottom_bar).findViewById(R.id.action_delete).performClick();
        // The test polls the folder itself until no file is left, so it proves the delete reached
        // the disk and not only the list.
        assertTrue("the cutouts are deleted", Screens.idleUntil(() -> cutouts.listFiles().length == 0, 5000));
        assertTrue("and select mode ends", Screens.idleUntil(() -> selectBar.getVisibility() == View.GONE, 2000));
        // The album stays open after its last item is deleted; only select mode ends.
        assertFalse(album.isFinishing());
    }
}
