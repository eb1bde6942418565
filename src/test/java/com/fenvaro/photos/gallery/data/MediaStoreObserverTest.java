/*
 * Checks that the gallery reacts to media store change notices. The repository should reload about
 * a second after a notice, and an open gallery home should drop a photo that another app deleted.
 * Each test starts with one photo in the camera bucket. The first test drives the repository
 * alone: it loads, adds a photo and notifies, then expects one photo after half a second and two
 * after 1.1 seconds. The second opens the file-manager home, counts the photos its timeline lists,
 * deletes one through the content resolver, and waits for the count to fall.
 */
package com.fenvaro.photos.gallery.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.photos.gallery.FakeMediaStore;
import com.fenvaro.photos.gallery.GalleryTestState;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.home.LibFileManagerHomeActivity;
import com.fenvaro.photos.gallery.simple.data.GalleryRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;

import app.adapter2.MediaAdapter;
import app.gallery.fragment.MediaListFragment;
import app.ui.util.PermissionHelper;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/** A photo taken with another app shows in the gallery a second after MediaStore tells of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaStoreObserverTest {
    private Application app;
    private File camera;

    @Before
    public void galleryLoaded() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        GalleryTestState.reset();
        FakeMediaStore.install();
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        camera = new File(app.getCacheDir(), "DCIM/Camera");
        camera.mkdirs();
        FakeMediaStore.addPhoto(camera, 1, 100, "Camera", FakeMediaStore.COLORS[1]);
    }

    private GalleryRepository repository() throws InterruptedException {
        // Obtains the repository by running its suspending factory to completion on the test
        // thread.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> GalleryRepository.Companion.obtain(app, continuation));
    }

    private List<? extends MediaItem> timeline(GalleryRepository repository) throws InterruptedException {
        // A blocking read of the sorted timeline; callers poll it to watch for a reload.
        return BuildersKt.<List<? extends MediaItem>>runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> repository.provideSortedTimeLineData(1, continuation));
    }

    @Test
    public void aChangeOfMediaStoreReloadsTheMedia() throws Exception {
        GalleryRepository repository = repository();
        // The data is loaded once before the change, so the later count of two reflects a reload
        // rather than a first load.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> repository.preloadData(null, continuation));
        assertEquals(1, timeline(repository).size());

        // Adding the file alone is not what the test waits on; the notice on the next line is.
        FakeMediaStore.addPhoto(camera, 2, 100, "Camera", FakeMediaStore.COLORS[2]);
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Half a second after the notice, the old count of one must still hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("not before the second has passed", 1, timeline(repository).size());
        // Another 600 ms brings the clock to 1.1 s after the notice, past the one-second mark, so
        // the reload may run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("the new photo is listed", Screens.idleUntil(() -> {
            try {
                return timeline(repository).size() == 2;
            } catch (InterruptedException e) {
                // An interrupt counts as not yet reloaded, so the poll keeps going.
                return false;
            }
        }, 5000));
    }

    /** The photos the open gallery home's timeline shows. */
    private static int shownPhotos(LibFileManagerHomeActivity home) {
        int count = 0;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (!(page instanceof MediaListFragment) || page.getView() == null) continue;
                RecyclerView list = page.getView().findViewById(R.id.recycler_view);
                // The cast assumes that every media list page's recycler uses a MediaAdapter.
                MediaAdapter adapter = (MediaAdapter) list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                    // Only MediaItem entries are counted, so entries of any other kind do not
                    // raise the total.
                    if (adapter.getItem(i) instanceof MediaItem) count++;
                }
            }
        }
        return count;
    }

    @Test
    public void aPhotoDeletedByAnotherAppLeavesTheOpenGallery() throws Exception {
        // The second photo is added before the home opens, so the first load shows two.
        FakeMediaStore.addPhoto(camera, 2, 100, "Camera", FakeMediaStore.COLORS[2]);
        LibFileManagerHomeActivity home = GalleryTestState.show(LibFileManagerHomeActivity.class, null);
        // The class has no After method, so the screens are closed in finally, even when an
        // assertion fails.
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertTrue("the two photos", Screens.idleUntil(() -> shownPhotos(home) == 2, 10000));
            // Another app deletes the first photo, and MediaStore tells of it.
            app.getContentResolver().delete(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), null, null);
            app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            // 1.1 s passes the one-second delay that the first test measures.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertTrue("the gallery no longer shows it",
                    Screens.idleUntil(() -> shownPhotos(home) == 1, 5000));
        } finally {
            GalleryTestState.closeScreens();
        }
    }
}
