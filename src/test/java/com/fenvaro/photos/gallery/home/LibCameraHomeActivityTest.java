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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibCameraHomeActivityTest {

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
        AppCompatActivity host = GalleryTestState.show(AppCompatActivity.class, null);
        PhotoGallery.openGallery(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LibCameraHomeActivity.class.getName(), started.getComponent().getClassName());

        LibCameraHomeActivity home = GalleryTestState.show(LibCameraHomeActivity.class, started);
        // The home loads the device's media a moment after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        TabLayout tabs = home.findViewById(R.id.home_tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Photos", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Albums", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());

        ViewPager2 pager = home.findViewById(R.id.pager);
        assertTrue("the photo timeline lists the five photos", Screens.idleUntil(() -> {
            View page = home.getSupportFragmentManager().getFragments().get(0).getView();
            return page != null && mediaCount(page.findViewById(R.id.recycler_view)) == 5;
        }, 10000));
        Screens.idleUntil(() -> false, 1500);
        Screens.save(home.getWindow().getDecorView(), "gallery-home");

        tabs.getTabAt(1).select();
        assertTrue("the album tab lists both albums and the special albums", Screens.idleUntil(() -> {
            RecyclerView albums = home.findViewById(R.id.album_list);
            return pager.getCurrentItem() == 1 && albums != null && albums.getAdapter() != null
                    && albums.getAdapter().getItemCount() == 5 && albums.getChildCount() == 5;
        }, 10000));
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
        LibCameraHomeActivity home = GalleryTestState.show(LibCameraHomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        RecyclerView[] grid = new RecyclerView[1];
        assertTrue(Screens.idleUntil(() -> {
            View page = home.getSupportFragmentManager().getFragments().get(0).getView();
            grid[0] = page == null ? null : page.findViewById(R.id.recycler_view);
            return mediaCount(grid[0]) == 5;
        }, 10000));
        MediaAdapter adapter = (MediaAdapter) grid[0].getAdapter();
        int position = 0;
        while (!(adapter.getItem(position) instanceof MediaItem)) position++;
        MediaItem photo = (MediaItem) adapter.getItem(position);
        int tapped = position;
        Screens.idleUntil(() -> grid[0].findViewHolderForAdapterPosition(tapped) != null, 2000);
        grid[0].findViewHolderForAdapterPosition(tapped).itemView.performClick();
        Screens.idleUntil(() -> false, 200);

        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(com.fenvaro.photos.gallery.detail.LibMediaDetailActivity.class.getName(),
                detail.getComponent().getClassName());
        com.fenvaro.photos.gallery.detail.LibMediaDetailActivity screen =
                GalleryTestState.show(com.fenvaro.photos.gallery.detail.LibMediaDetailActivity.class, detail);
        assertTrue(Screens.idleUntil(() -> {
            TextView title = screen.findViewById(R.id.tv_title);
            return title != null && photo.getDisplayName().contentEquals(title.getText());
        }, 10000));
        Screens.idleUntil(() -> false, 1500);
        Screens.save(screen.getWindow().getDecorView(), "gallery-detail");
    }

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
        toolbar.getMenu().performIdentifierAction(R.id.search_item, 0);
        Screens.idleUntil(() -> false, 300);
        ((android.widget.EditText) home.findViewById(R.id.search_input)).setText("img_");
        RecyclerView keywords = home.findViewById(R.id.search_keywords);
        RecyclerView media = home.findViewById(R.id.search_media);
        // Each photo's title is a keyword; all five photos match what was typed.
        assertTrue(Screens.idleUntil(() -> keywords.getChildCount() == 5, 5000));
        assertTrue("the media typed are listed",
                Screens.idleUntil(() -> media.getAdapter().getItemCount() == 5 && media.getChildCount() == 5, 5000));
        Screens.idleUntil(() -> false, 1000);
        Screens.save(home.getWindow().getDecorView(), "gallery-search");

        View row = keywords.getChildAt(0);
        assertEquals("IMG_1.png", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        row.performClick();
        assertTrue("only the keyword's photo is listed", Screens.idleUntil(() -> media.getChildCount() == 1, 5000));
    }

    /** Shows the Albums tab and taps the album of that title. */
    private static void openAlbum(LibCameraHomeActivity home, String title) {
        ((TabLayout) home.findViewById(R.id.home_tab)).getTabAt(1).select();
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Screens.idleUntil(() -> {
            list[0] = home.findViewById(R.id.album_list);
            return list[0] != null && list[0].getChildCount() == 5;
        }, 10000));
        for (int i = 0; i < list[0].getChildCount(); i++) {
            View row = list[0].getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                row.performClick();
                Screens.idleUntil(() -> false, 500);
                return;
            }
        }
        throw new AssertionError("no album " + title);
    }

    private static androidx.fragment.app.Fragment albumScreen(LibCameraHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.album_detail_layout);
    }

    @Test
    public void albumTabOpensTheRecycleBinMoreAlbumsAndThePrivateAlbumBehindThePin() throws Exception {
        LibCameraHomeActivity home = openHome();
        openAlbum(home, "Recycle bin");
        assertTrue(albumScreen(home) instanceof com.fenvaro.photos.gallery.common.lib.ui.child.RecyclerBinFragment);
        assertEquals("Recycle bin", ((TextView) albumScreen(home).getView().findViewById(R.id.tv_title)).getText().toString());
        home.getOnBackPressedDispatcher().onBackPressed();
        Screens.idleUntil(() -> false, 300);

        openAlbum(home, "More");
        assertTrue(albumScreen(home) instanceof com.fenvaro.photos.gallery.common.lib.ui.album.MoreAlbumFragment);
        home.getOnBackPressedDispatcher().onBackPressed();
        Screens.idleUntil(() -> false, 300);

        openAlbum(home, "Private album");
        assertTrue("the PIN comes first", albumScreen(home) instanceof com.fenvaro.pinview.fragment.SetPinFragment);
        View pin = albumScreen(home).getView();
        ((android.widget.EditText) ((android.view.ViewGroup) pin).getChildAt(0)).setText("1234");
        ((android.view.ViewGroup) pin).getChildAt(1).performClick();
        Screens.idleUntil(() -> false, 500);
        assertTrue(albumScreen(home) instanceof com.fenvaro.photos.gallery.common.lib.ui.child.PrivateAlbumFragment);
        Screens.save(home.getWindow().getDecorView(), "gallery-private-album");
    }
}
