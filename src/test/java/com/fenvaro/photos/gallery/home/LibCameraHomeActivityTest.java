/*
 * Drives the camera-flavoured gallery home on a fake device with five photos, four in Camera and
 * one in Screenshots. Tests cover the tabs, the photo timeline, search, the album list, the detail
 * screen, the recycle bin and the PIN-guarded private album. Most tests begin with openHome, which
 * waits until the Photos page lists all five photos. Private helpers find media cells by skipping
 * the adapter's non-media rows, enter select mode, tap the select bar of the screen that owns a
 * grid, and pick popup menu entries. After a delete or restore, FakeMediaStore.agree is given the
 * last intent sender request that was captured before the tap, and the counts on both the timeline
 * and the album are then polled.
 */
package com.fenvaro.photos.gallery.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvaro.photos.gallery.FakeMediaStore;
import com.fenvaro.photos.gallery.GalleryTestState;
import com.fenvaro.photos.gallery.PopupMenus;
import com.fenvaro.photos.gallery.PhotoGallery;
import com.fenvaro.photos.gallery.data.bean.AlbumItem;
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

import adapter.AlbumAdapter;
import app.adapter2.MediaAdapter;
import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/**
 * Native graphics mode renders real pixels for the screenshots that Screens.save writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibCameraHomeActivityTest {

    /**
     * Gives a timeline count of 5 and two real albums: Camera with 4 photos and Screenshots with
     * 1.
     */
    @Before
    public void deviceWithTwoAlbums() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        GalleryTestState.reset();
        FakeMediaStore.install();
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        File camera = new File(app.getCacheDir(), "DCIM/Camera");
        File screenshots = new File(app.getCacheDir(), "Pictures/Screenshots");
        camera.mkdirs();
        screenshots.mkdirs();
        for (int i = 1; i <= 4; i++) {
            FakeMediaStore.addPhoto(camera, i, 100, "Camera", FakeMediaStore.COLORS[i]);
        }
        FakeMediaStore.addPhoto(screenshots, 5, 200, "Screenshots", FakeMediaStore.COLORS[5]);
    }

    /**
     * Counts only MediaItem rows, so header rows are ignored; an adapter with two headers and five
     * photos gives 5. It returns -1 when the list or its adapter is missing, so a poll that
     * compares the result with a count stays false instead of throwing.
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
    public void galleryButtonOpensTheHomeWithPhotosAndAlbums() throws Exception {
        // Started with no intent, it only serves as the activity that openGallery starts from.
        AppCompatActivity host = GalleryTestState.show(AppCompatActivity.class, null);
        PhotoGallery.openGallery(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LibCameraHomeActivity.class.getName(), started.getComponent().getClassName());

        // The home is built from the intent that openGallery recorded, so any extras it set are
        // kept.
        LibCameraHomeActivity home = GalleryTestState.show(LibCameraHomeActivity.class, started);
        // The home loads the device's media a moment after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        TabLayout tabs = home.findViewById(R.id.home_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Photos", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Albums", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());

        // The pager reference is reused below to confirm the Albums page became current.
        ViewPager2 pager = home.findViewById(R.id.pager);
        assertTrue("the photo timeline lists the five photos", Screens.idleUntil(() -> {
            // The home's first fragment is the Photos page; its view may still be null while
            // loading, which the poll treats as not ready.
            View page = home.getSupportFragmentManager().getFragments().get(0).getView();
            return page != null && mediaCount(page.findViewById(R.id.recycler_view)) == 5;
        }, 10000));
        Screens.idleUntil(() -> false, 1500);
        Screens.save(home.getWindow().getDecorView(), "gallery-home");

        tabs.getTabAt(1).select();
        // The adapter count and the laid-out child count must both be six (the two real albums,
        // the special albums and the New album cell), so every row is also on screen for the
        // screenshot.
        assertTrue("the album tab lists both albums, the special albums and the New album cell", Screens.idleUntil(() -> {
            RecyclerView albums = home.findViewById(R.id.album_list);
            return pager.getCurrentItem() == 1 && albums != null && albums.getAdapter() != null
                    && albums.getAdapter().getItemCount() == 6 && albums.getChildCount() == 6;
        }, 10000));
        // Screenshots, with 1 photo, is expected first and Camera, with 4, second.
        AlbumAdapter albums = (AlbumAdapter) ((RecyclerView) home.findViewById(R.id.album_list)).getAdapter();
        AlbumItem first = albums.getItem(0);
        assertEquals("Screenshots", first.getTitle());
        assertEquals(1, first.getCount());
        assertEquals("Camera", albums.getItem(1).getTitle());
        assertEquals(4, albums.getItem(1).getCount());
        Screens.idleUntil(() -> false, 1500);
        Screens.save(home.getWindow().getDecorView(), "gallery-albums");
    }

    @Test
    public void aPhotoOfTheTimelineOpensOnTheDetailScreen() throws Exception {
        // Opened directly with no intent, not through openGallery.
        LibCameraHomeActivity home = GalleryTestState.show(LibCameraHomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A one-slot array lets the polling lambda hand the found grid back, since lambdas can
        // only capture effectively final locals.
        RecyclerView[] grid = new RecyclerView[1];
        assertTrue(Screens.idleUntil(() -> {
            View page = home.getSupportFragmentManager().getFragments().get(0).getView();
            grid[0] = page == null ? null : page.findViewById(R.id.recycler_view);
            return mediaCount(grid[0]) == 5;
        }, 10000));
        MediaAdapter adapter = (MediaAdapter) grid[0].getAdapter();
        // Skips the leading header rows to reach the first photo's adapter position.
        int position = 0;
        while (!(adapter.getItem(position) instanceof MediaItem)) position++;
        MediaItem photo = (MediaItem) adapter.getItem(position);
        // A final copy of position for the lambdas below, because position changed in the loop.
        int tapped = position;
        // findViewHolderForAdapterPosition returns null until that row is laid out, so the tap
        // waits for it.
        Screens.idleUntil(() -> grid[0].findViewHolderForAdapterPosition(tapped) != null, 2000);
        grid[0].findViewHolderForAdapterPosition(tapped).itemView.performClick();
        Screens.idleUntil(() -> false, 200);

        // The tap only records the detail intent; the test builds the detail screen from that
        // intent itself.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(com.fenvaro.photos.gallery.detail.LibMediaDetailActivity.class.getName(),
                detail.getComponent().getClassName());
        com.fenvaro.photos.gallery.detail.LibMediaDetailActivity screen =
                GalleryTestState.show(com.fenvaro.photos.gallery.detail.LibMediaDetailActivity.class, detail);
        // The detail screen is correct once its title equals the display name of the tapped photo.
        assertTrue(Screens.idleUntil(() -> {
            TextView title = screen.findViewById(R.id.tv_title);
            return title != null && photo.getDisplayName().contentEquals(title.getText());
        }, 10000));
        Screens.idleUntil(() -> false, 1500);
        Screens.save(screen.getWindow().getDecorView(), "gallery-detail");
    }

    /**
     * Shared start for the later tests: it shows the home, runs four seconds of main-looper time
     * and fails the test unless the Photos page lists all five photos within ten seconds.
     */
    private static LibCameraHomeActivity openHome() {
        LibCameraHomeActivity home = GalleryTestState.show(LibCameraHomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(Screens.idleUntil(() -> {
            View page = home.getSupportFragmentManager().getFragments().get(0).getView();
            return page != null && mediaCount(page.findViewById(R.id.recycler_view)) == 5;
        }, 10000));
        return home;
    }

    @Test
    public void searchListsTheMediaTypedAndThenOfTheKeywordTapped() throws Exception {
        LibCameraHomeActivity home = openHome();
        androidx.appcompat.widget.Toolbar toolbar = home.findViewById(R.id.home_toolbar);
        // Opens search through the toolbar's search action, the same as tapping it.
        toolbar.getMenu().performIdentifierAction(R.id.search_item, 0);
        Screens.idleUntil(() -> false, 300);
        ((android.widget.EditText) home.findViewById(R.id.search_input)).setText("img_");
        RecyclerView keywords = home.findViewById(R.id.search_keywords);
        RecyclerView media = home.findViewById(R.id.search_media);
        // Each photo's title is a keyword; all five photos match what was typed.
        assertTrue(Screens.idleUntil(() -> keywords.getChildCount() == 5, 5000));
        // Both the adapter count and the laid-out child count must reach 5, so the screenshot
        // shows every match.
        assertTrue("the media typed are listed",
                Screens.idleUntil(() -> media.getAdapter().getItemCount() == 5 && media.getChildCount() == 5, 5000));
        Screens.idleUntil(() -> false, 1000);
        Screens.save(home.getWindow().getDecorView(), "gallery-search");

        // The first keyword row is expected to be IMG_1.png with a count of "1", the photos under
        // that keyword.
        View row = keywords.getChildAt(0);
        assertEquals("IMG_1.png", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        // Tapping a keyword narrows the media list from five rows to that keyword's single photo.
        row.performClick();
        assertTrue("only the keyword's photo is listed", Screens.idleUntil(() -> media.getChildCount() == 1, 5000));
    }

    /** Shows the Albums tab and taps the album of that title. */
    private static void openAlbum(LibCameraHomeActivity home, String title) {
        ((TabLayout) home.findViewById(R.id.home_tab)).getTabAt(1).select();
        // Holds the matching row outside the lambda; because the loop returns on a match, row[0]
        // is that row when the poll succeeds.
        View[] row = new View[1];
        assertTrue("no album " + title, Screens.idleUntil(() -> {
            RecyclerView list = home.findViewById(R.id.album_list);
            // The list can be absent while the tab is switching, so the loop simply finds nothing
            // on that pass.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                row[0] = list.getChildAt(i);
                if (title.contentEquals(((TextView) row[0].findViewById(R.id.tv_title)).getText())) return true;
            }
            return false;
        }, 10000));
        // Reached only after the assertion passed, so row[0] is the album whose title matched.
        row[0].performClick();
        Screens.idleUntil(() -> false, 500);
    }

    /**
     * An opened album's screen is the fragment in the album detail container, whichever kind it
     * is.
     */
    private static androidx.fragment.app.Fragment albumScreen(LibCameraHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.album_detail_layout);
    }

    /**
     * Opens three special albums in turn, going back after each one, so every openAlbum call
     * starts again from the Albums tab.
     */
    @Test
    public void albumTabOpensTheRecycleBinMoreAlbumsAndThePrivateAlbumBehindThePin() throws Exception {
        LibCameraHomeActivity home = openHome();
        openAlbum(home, "Recycle bin");
        assertTrue(albumScreen(home) instanceof com.fenvaro.photos.gallery.common.lib.ui.child.RecyclerBinFragment);
        assertEquals("Recycle bin", ((TextView) albumScreen(home).getView().findViewById(R.id.tv_title)).getText().toString());
        // Back pops the recycle bin screen so the next album can be tapped on the list.
        home.getOnBackPressedDispatcher().onBackPressed();
        Screens.idleUntil(() -> false, 300);

        openAlbum(home, "More");
        assertTrue(albumScreen(home) instanceof com.fenvaro.photos.gallery.common.lib.ui.album.MoreAlbumFragment);
        View more = albumScreen(home).getView();
        // An opaque (alpha 255) colour background and a clickable root stop taps from reaching the
        // Albums list underneath.
        assertTrue("More covers the Albums tab and takes its taps", more.isClickable()
                && more.getBackground() instanceof android.graphics.drawable.ColorDrawable
                && ((android.graphics.drawable.ColorDrawable) more.getBackground()).getAlpha() == 255);
        home.getOnBackPressedDispatcher().onBackPressed();
        Screens.idleUntil(() -> false, 300);

        openAlbum(home, "Private album");
        // The PIN screen's root holds the input as child 0 and the confirm button as child 1.
        assertTrue("the PIN comes first", albumScreen(home) instanceof com.fenvaro.pinview.fragment.SetPinFragment);
        View pin = albumScreen(home).getView();
        ((android.widget.EditText) ((android.view.ViewGroup) pin).getChildAt(0)).setText("1234");
        ((android.view.ViewGroup) pin).getChildAt(1).performClick();
        Screens.idleUntil(() -> false, 500);
        // Once the PIN is confirmed, the same container holds the private album screen.
        assertTrue(albumScreen(home) instanceof com.fenvaro.photos.gallery.common.lib.ui.child.PrivateAlbumFragment);
        Screens.save(home.getWindow().getDecorView(), "gallery-private-album");
    }

    /**
     * Expects the Photos page already has a view, so it is called after openHome.
     */
    private static RecyclerView timeline(LibCameraHomeActivity home) {
        return home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
    }

    /** The adapter position of the index-th media item of the grid (headers aside). */
    private static int mediaPosition(RecyclerView grid, int index) {
        MediaAdapter adapter = (MediaAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof MediaItem && index-- == 0) return i;
        }
        throw new AssertionError("no media item " + index);
    }

    /**
     * Waits up to two seconds for that row to be laid out before returning its view.
     */
    private static View cell(RecyclerView grid, int index) {
        int position = mediaPosition(grid, index);
        Screens.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses the first media item of the grid (entering select mode) and taps the next count - 1. */
    private static void select(RecyclerView grid, int count) {
        cell(grid, 0).performLongClick();
        for (int i = 1; i < count; i++) cell(grid, i).performClick();
        Screens.idleUntil(() -> false, 200);
    }

    /** Taps a button of the select bar of the screen whose grid it is. */
    private static void selectBar(RecyclerView grid, int button) {
        // Starts from the grid's grandparent and walks up until an ancestor holds a select bar, so
        // the bar found belongs to the screen that owns this grid rather than to another screen on
        // the home.
        View screen = (View) grid.getParent().getParent();
        while (screen.findViewById(R.id.bottom_select_control_bar) == null) screen = (View) screen.getParent();
        screen.findViewById(R.id.bottom_select_control_bar).findViewById(button).performClick();
        Screens.idleUntil(() -> false, 300);
    }

    private static void menu(String title) {
        // The failure message lists the popup titles that were shown, to tell which entry was
        // missing.
        assertTrue(PopupMenus.titles().toString(), Screens.idleUntil(() -> PopupMenus.titles().contains(title), 3000));
        assertTrue(PopupMenus.click(title));
        Screens.idleUntil(() -> false, 300);
    }

    /**
     * The PIN layout is the same as in the private-album test: input at child 0, confirm at child
     * 1.
     */
    private static void enterPin(androidx.fragment.app.Fragment pinScreen) {
        android.view.ViewGroup pin = (android.view.ViewGroup) pinScreen.getView();
        ((android.widget.EditText) pin.getChildAt(0)).setText("1234");
        pin.getChildAt(1).performClick();
        Screens.idleUntil(() -> false, 500);
    }

    /**
     * The detail screen and the timeline are expected to drop the deleted photo together.
     */
    @Test
    public void aPhotoDeletedOnTheDetailScreenLeavesItAndTheTimeline() throws Exception {
        LibCameraHomeActivity home = openHome();
        RecyclerView grid = timeline(home);
        // The tap records the intent of the detail screen, which is then shown from the home's
        // shadow.
        cell(grid, 0).performClick();
        Screens.idleUntil(() -> false, 200);
        com.fenvaro.photos.gallery.detail.LibMediaDetailActivity screen = GalleryTestState.show(
                com.fenvaro.photos.gallery.detail.LibMediaDetailActivity.class, shadowOf(home).getNextStartedActivity());
        ViewPager2 pager = screen.findViewById(R.id.detail_pager);
        // The pager starts with all five photos.
        assertTrue(Screens.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 5, 10000));

        screen.findViewById(R.id.action_delete).performClick();
        // The pager goes from five pages to four.
        assertTrue("the viewer lets the photo go", Screens.idleUntil(() -> pager.getAdapter().getItemCount() == 4, 5000));
        assertTrue("so does the timeline", Screens.idleUntil(() -> mediaCount(grid) == 4, 5000));
        TextView title = screen.findViewById(R.id.tv_title);
        // The page after the deleted one moves into its place, and its title becomes IMG_4.png.
        assertEquals("the next photo takes its place", "IMG_4.png", title.getText().toString());
    }

    /**
     * Counts traced through the test: deleting two photos leaves 3 on the timeline and 2 in the
     * bin; restoring one gives bin 1 and timeline 4; deleting the last for good gives bin 0 with
     * the timeline still at 4.
     */
    @Test
    public void theRecycleBinSelectsRestoresAndDeletesForGood() throws Exception {
        LibCameraHomeActivity home = openHome();
        RecyclerView grid = timeline(home);
        select(grid, 2);
        // Captured before the delete tap and handed to FakeMediaStore.agree after it; the restore
        // and the final delete below repeat this order.
        org.robolectric.shadows.ShadowActivity.IntentSenderRequest asked = shadowOf(home).getLastIntentSenderRequest();
        selectBar(grid, R.id.action_delete);
        FakeMediaStore.agree(home, asked);
        assertTrue("the two photos leave the timeline", Screens.idleUntil(() -> mediaCount(grid) == 3, 5000));

        openAlbum(home, "Recycle bin");
        RecyclerView bin = albumScreen(home).getView().findViewById(R.id.recycler_view);
        assertTrue(Screens.idleUntil(() -> mediaCount(bin) == 2 && bin.getChildCount() == 2, 5000));
        select(bin, 1);
        // In select mode the bin shows its own bottom select bar.
        assertEquals(View.VISIBLE, albumScreen(home).getView().findViewById(R.id.bottom_select_control_bar).getVisibility());
        Screens.save(home.getWindow().getDecorView(), "gallery-recycle-bin-select");
        asked = shadowOf(home).getLastIntentSenderRequest();
        selectBar(bin, R.id.action_more);
        menu("Restore");
        FakeMediaStore.agree(home, asked);
        assertTrue("restored", Screens.idleUntil(() -> mediaCount(bin) == 1 && mediaCount(grid) == 4, 5000));

        // Lets the restore settle before select mode is entered again.
        Screens.idleUntil(() -> false, 300);
        select(bin, 1);
        asked = shadowOf(home).getLastIntentSenderRequest();
        selectBar(bin, R.id.action_delete);
        FakeMediaStore.agree(home, asked);
        assertTrue("deleted for good", Screens.idleUntil(() -> mediaCount(bin) == 0, 5000));
        // Deleting from the bin for good leaves the timeline's count as it was.
        assertEquals(4, mediaCount(grid));
    }

    @Test
    public void thePrivateAlbumSelectsAndGivesAPhotoBack() throws Exception {
        LibCameraHomeActivity home = openHome();
        RecyclerView grid = timeline(home);
        // The camera detail screen's "Move to private album" on the newest photo.
        MediaItem photo = (MediaItem) ((MediaAdapter) grid.getAdapter()).getItem(mediaPosition(grid, 0));
        // Called directly with the Photos page fragment as its owner, with no menu involved.
        com.fenvaro.photos.gallery.simple.ext.MediaActionsExtKt.moveToPrivateAlbum(
                home.getSupportFragmentManager().getFragments().get(0), photo);
        assertTrue("the photo leaves the timeline", Screens.idleUntil(() -> mediaCount(grid) == 4, 5000));

        openAlbum(home, "Private album");
        // The private album shows only after the PIN is entered.
        enterPin(albumScreen(home));
        RecyclerView album = albumScreen(home).getView().findViewById(R.id.recycler_view);
        assertTrue(Screens.idleUntil(() -> mediaCount(album) == 1 && album.getChildCount() == 1, 5000));
        select(album, 1);
        Screens.save(home.getWindow().getDecorView(), "gallery-private-album-select");
        selectBar(album, R.id.action_more);
        menu("Restore");
        // Restoring empties the private album and brings the timeline back to all five photos.
        assertTrue("back in the timeline", Screens.idleUntil(() -> mediaCount(album) == 0 && mediaCount(grid) == 5, 5000));
    }
}
