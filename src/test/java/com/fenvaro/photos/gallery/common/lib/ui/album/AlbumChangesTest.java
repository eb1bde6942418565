/*
 * Each test opens the gallery home over a FakeMediaStore holding three Camera photos (bucket 100)
 * and one screenshot (bucket 200), drives it by taps, and then checks the Albums tab's folder
 * albums as "title count" strings in order, along with the files on disk. The @Before resets the
 * gallery's shared state before installing the store, and the @After closes every screen opened
 * through GalleryTestState.show so none of them reaches the next test. openGalleryHome,
 * selectTwoCameraPhotos and moreMenu start a change; pickAlbum runs the album picker on its own
 * and hands its result back; allowInSystemDialog answers the consent request; showAlbumsTab and
 * albumsBecome wait for the list to reach the expected albums.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.photos.gallery.FakeMediaStore;
import com.fenvaro.photos.gallery.GalleryTestState;
import com.fenvaro.photos.gallery.PhotoGallery;
import com.fenvaro.photos.gallery.PopupMenus;
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity;
import com.fenvaro.photos.gallery.data.bean.AlbumItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adapter.AlbumAdapter;
import app.adapter2.MediaAdapter;
import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/**
 * From the gallery home: selected photos move and copy into an album, the Albums tab's "New album"
 * cell moves picked photos into a new album, and a rename or a pin shows on the Albums tab at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumChangesTest {
    private File camera;
    private File screenshots;

    @Before
    public void threeCameraPhotosAndAScreenshot() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Reset comes first, so the repository and event bus this test uses are new and bound to
        // this test's application before any screen opens.
        GalleryTestState.reset();
        FakeMediaStore.install();
        // The media permissions are granted up front, so no permission request stands between the
        // home screen and its media.
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        screenshots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots");
        camera.mkdirs();
        screenshots.mkdirs();
        for (int i = 1; i <= 3; i++) {
            // Ids 1 to 3 take COLORS[1] to COLORS[3]. The store dates each photo by its id, so a
            // higher id counts as taken later.
            FakeMediaStore.addPhoto(camera, i, 100, "Camera", FakeMediaStore.COLORS[i]);
        }
        // Id 4 gives the screenshot the latest date of the four photos.
        FakeMediaStore.addPhoto(screenshots, 4, 200, "Screenshots", FakeMediaStore.COLORS[4]);
    }

    @After
    public void closeScreens() {
        GalleryTestState.closeScreens();
    }

    private static LibCameraHomeActivity openGalleryHome() {
        // The host only records the intent openGallery starts; the home is then built from that
        // same intent, so it opens as the gallery would.
        AppCompatActivity host = GalleryTestState.show(AppCompatActivity.class, null);
        PhotoGallery.openGallery(host);
        LibCameraHomeActivity home = GalleryTestState.show(LibCameraHomeActivity.class,
                shadowOf(host).getNextStartedActivity());
        // Four seconds of main-looper time let the home load its media before any test looks for
        // rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return home;
    }

    /** Long-presses the first two Camera photos of the timeline into the selection. */
    private static void selectTwoCameraPhotos(LibCameraHomeActivity home) {
        // The grid and positions live in an array and a list because the polling lambda can only
        // capture effectively final locals.
        RecyclerView[] grid = new RecyclerView[1];
        List<Integer> photos = new ArrayList<>();
        assertTrue(Screens.idleUntil(() -> {
            View page = home.getSupportFragmentManager().getFragments().get(0).getView();
            grid[0] = page == null ? null : page.findViewById(R.id.recycler_view);
            if (grid[0] == null || grid[0].getAdapter() == null) return false;
            MediaAdapter adapter = (MediaAdapter) grid[0].getAdapter();
            photos.clear();
            // Only MediaItems of bucket 100 count, so other rows of the timeline and the
            // screenshot are skipped; positions are kept in adapter order.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof MediaItem && ((MediaItem) item).getBucketId() == 100) photos.add(i);
            }
            // The second photo must also have a view holder, since both of the first two positions
            // are tapped below.
            return photos.size() == 3 && grid[0].findViewHolderForAdapterPosition(photos.get(1)) != null;
        }, 10000));
        // The long press starts selection mode with the first photo; after a short pause a plain
        // tap adds the second, and the top bar must then read "2 selected".
        grid[0].findViewHolderForAdapterPosition(photos.get(0)).itemView.performLongClick();
        Screens.idleUntil(() -> false, 300);
        grid[0].findViewHolderForAdapterPosition(photos.get(1)).itemView.performClick();
        TextView count = home.findViewById(R.id.select_top_bar).findViewById(R.id.tv_title);
        assertTrue(Screens.idleUntil(() -> "2 selected".contentEquals(count.getText()), 2000));
    }

    /**
     * Only laid-out children are searched, so a cell scrolled out of view is not found and null
     * comes back.
     */
    private static View cellTitled(RecyclerView list, String title) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_title);
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps the album in the album picker the intent starts; returns the picker's result. */
    private static Intent pickAlbum(Intent picker, String title) {
        // The intent has to target the album picker, or the tap below would go to a different
        // screen.
        assertEquals(GalleryPickerActivity.class.getName(), picker.getComponent().getClassName());
        GalleryPickerActivity screen = GalleryTestState.show(GalleryPickerActivity.class, picker);
        RecyclerView albums = screen.findViewById(R.id.recycler);
        assertTrue("the picker lists the albums", Screens.idleUntil(() -> cellTitled(albums, title) != null, 10000));
        cellTitled(albums, title).performClick();
        // Tapping an album finishes the picker with RESULT_OK; its result intent is what the
        // caller hands back to the home screen.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /** The user allows the write the system asked about. */
    private static void allowInSystemDialog(AppCompatActivity screen) {
        ShadowActivity.IntentSenderRequest request = shadowOf(screen).getLastIntentSenderRequest();
        assertNotNull("the system is asked for consent", request);
        // Dispatching RESULT_OK through the activity result registry for the last IntentSender
        // request answers the system's consent prompt as if the user allowed it.
        screen.getActivityResultRegistry().dispatchResult(request.requestCode, Activity.RESULT_OK, new Intent());
    }

    private static RecyclerView showAlbumsTab(LibCameraHomeActivity home) {
        ((TabLayout) home.findViewById(R.id.home_tab)).getTabAt(1).select();
        assertTrue(Screens.idleUntil(() -> {
            RecyclerView list = home.findViewById(R.id.album_list);
            // The wait ends only when every adapter item is laid out as a child, so cellTitled can
            // reach any album cell.
            return list != null && list.getAdapter() != null && !albums(list).isEmpty()
                    && list.getChildCount() == list.getAdapter().getItemCount();
        }, 10000));
        return home.findViewById(R.id.album_list);
    }

    /** The folder albums of the list, as "title count" in their order. */
    private static List<String> albums(RecyclerView list) {
        AlbumAdapter adapter = (AlbumAdapter) list.getAdapter();
        List<String> albums = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AlbumItem album = adapter.getItem(i);
            // Type 0 keeps the folder albums. Entries of other types, such as the "New album"
            // cell, never appear in the expected lists.
            if (album != null && album.getType() == 0) albums.add(album.getTitle() + " " + album.getCount());
        }
        return albums;
    }

    private static boolean albumsBecome(RecyclerView list, List<String> expected) {
        // The lists are compared with equals, so the albums must appear in the expected order as
        // well as with the expected counts, within 10 seconds.
        return Screens.idleUntil(() -> albums(list).equals(expected), 10000);
    }

    /** A button of the Albums tab's select bar. */
    private static View albumAction(RecyclerView list, int id) {
        // The select bar's buttons are not inside the list, so the search climbs from the list
        // through its parents until one of them holds the button.
        View page = list;
        while (page.findViewById(id) == null) page = (View) page.getParent();
        return page.findViewById(id);
    }

    private static void moreMenu(LibCameraHomeActivity home, String title) {
        // The popup needs a moment to appear among the windows; if the title is missing, the
        // assertion message lists the titles that were shown.
        home.findViewById(R.id.bottom_select_control_bar).findViewById(R.id.action_more).performClick();
        Screens.idleUntil(() -> false, 300);
        assertTrue(title + " in " + PopupMenus.titles(), PopupMenus.click(title));
    }

    @Test
    public void selectedPhotosMoveIntoAnAlbumWithNoFailureMessage() throws Exception {
        LibCameraHomeActivity home = openGalleryHome();
        selectTwoCameraPhotos(home);
        moreMenu(home, "Move to album");
        // The home asks for the picker's result; the picker is run separately by pickAlbum, and
        // receiveResult feeds its answer back to the home.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        Intent album = pickAlbum(pick.intent, "Screenshots");
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, album);
        // The move needs the user's consent before it goes ahead.
        allowInSystemDialog(home);

        RecyclerView list = showAlbumsTab(home);
        assertTrue(albums(list).toString(), albumsBecome(list, List.of("Screenshots 3", "Camera 1")));
        // Three files are the screenshot plus the two moved photos; the Camera folder keeps one,
        // so the files themselves were moved and not only the rows.
        assertEquals(3, screenshots.list().length);
        assertEquals(1, camera.list().length);
        // A move that succeeded must not also show the failure toast.
        assertFalse(ShadowToast.showedToast("Some items could not be moved"));
    }

    @Test
    public void selectedPhotosCopyIntoAnAlbum() throws Exception {
        LibCameraHomeActivity home = openGalleryHome();
        selectTwoCameraPhotos(home);
        moreMenu(home, "Copy to album");
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // This flow is not given a consent answer; the copied photos add to Screenshots while
        // Camera keeps all three of its files.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, pickAlbum(pick.intent, "Screenshots"));

        RecyclerView list = showAlbumsTab(home);
        assertTrue(albums(list).toString(), albumsBecome(list, List.of("Screenshots 3", "Camera 3")));
        assertEquals(3, camera.list().length);
    }

    @Test
    public void theNewAlbumCellMovesPickedPhotosIntoANewAlbum() throws Exception {
        LibCameraHomeActivity home = openGalleryHome();
        RecyclerView list = showAlbumsTab(home);
        // The pause lets thumbnails load before the screenshot is saved.
        Screens.idleUntil(() -> false, 1500);
        Screens.save(home.getWindow().getDecorView(), "gallery-albums-new-album");
        cellTitled(list, "New album").performClick();
        // The latest dialog is the one asking for the new album's name.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.input)).setText("Trips");
        name.findViewById(R.id.confirm).performClick();

        // Confirming the name starts the picker with the name passed in the "key-album-name"
        // extra.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryPickerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Trips", started.getStringExtra("key-album-name"));
        GalleryPickerActivity picker = GalleryTestState.show(GalleryPickerActivity.class, started);
        RecyclerView pickerAlbums = picker.findViewById(R.id.recycler);
        assertTrue(Screens.idleUntil(() -> cellTitled(pickerAlbums, "Camera") != null, 10000));
        // Tapping the Camera album opens its grid inside the same picker, which must show all
        // three photos before any can be picked.
        cellTitled(pickerAlbums, "Camera").performClick();
        RecyclerView[] grid = new RecyclerView[1];
        assertTrue("the Camera album's photos", Screens.idleUntil(() -> {
            grid[0] = picker.findViewById(R.id.recycler_view);
            return grid[0] != null && grid[0].getChildCount() == 3;
        }, 10000));
        grid[0].getChildAt(0).performClick();
        grid[0].getChildAt(1).performClick();
        View ok = picker.findViewById(R.id.cgallery_multi_picker_ok);
        // The OK button only turns on once photos are picked.
        assertTrue(Screens.idleUntil(ok::isEnabled, 2000));
        ok.performClick();
        AlertDialog copyOrMove = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 1 is taken; the expected counts (Trips 2, Camera 1) show it moves the
        // photos rather than copying them.
        copyOrMove.getListView().performItemClick(null, 1, 1);
        // The consent request comes from the picker here, not from the home screen.
        allowInSystemDialog(picker);

        assertTrue(Screens.idleUntil(picker::isFinishing, 10000));
        // The home's Albums tab, still open behind the picker, picks up the new album: Trips with
        // the two moved photos comes first.
        assertTrue(albums(list).toString(), albumsBecome(list, List.of("Trips 2", "Screenshots 1", "Camera 1")));
    }

    @Test
    public void aRenamedAlbumShowsOnTheAlbumsTabAtOnce() throws Exception {
        LibCameraHomeActivity home = openGalleryHome();
        RecyclerView list = showAlbumsTab(home);
        // A long press selects the Camera album and shows the select bar with its rename button.
        cellTitled(list, "Camera").performLongClick();
        albumAction(list, R.id.action_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input)).setText("Family");
        rename.findViewById(R.id.confirm).performClick();
        Screens.idleUntil(() -> false, 500);
        // The rename asks the system for consent; before the prompt is answered, the half-second
        // pause lets the request be made.
        allowInSystemDialog(home);

        // The album keeps its three photos under the new title.
        assertTrue(albums(list).toString(), albumsBecome(list, List.of("Family 3", "Screenshots 1")));
        Screens.idleUntil(() -> false, 1500);
        Screens.save(home.getWindow().getDecorView(), "gallery-albums-renamed");
    }

    @Test
    public void aPinnedAlbumMovesToTheTopAtOnce() throws Exception {
        LibCameraHomeActivity home = openGalleryHome();
        RecyclerView list = showAlbumsTab(home);
        // Before the pin, Screenshots is listed above Camera, so a move to the top is visible.
        assertEquals(List.of("Screenshots 1", "Camera 3"), albums(list));
        cellTitled(list, "Camera").performLongClick();
        // Pinning needs no consent step; the new order must appear without reopening the tab.
        albumAction(list, R.id.action_top).performClick();

        assertTrue(albums(list).toString(), albumsBecome(list, List.of("Camera 3", "Screenshots 1")));
    }
}
