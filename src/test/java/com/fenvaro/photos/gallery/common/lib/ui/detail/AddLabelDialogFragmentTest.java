/*
 * Opens the add-label dialog for the only photo in the gallery and checks two things: its length
 * warning, and that the label it saves lands in the media database. The setup adds a single photo.
 * The test waits until the repository's timeline lists it, builds the dialog from that item, and
 * types a 100-character label to draw the warning toast. It then types a padded label and
 * confirms. The saved label is polled from the database on a background thread until it reads back
 * trimmed, for up to five seconds.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.photos.gallery.FakeMediaStore;
import com.fenvaro.photos.gallery.GalleryTestState;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.fenvaro.photos.gallery.simple.data.GalleryRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.util.PermissionHelper;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/** A label typed for a photo is kept in the media database; a long one gets a warning. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddLabelDialogFragmentTest {
    private Application app;

    @Before
    public void aPhoto() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        GalleryTestState.reset();
        FakeMediaStore.install();
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        File camera = new File(app.getCacheDir(), "DCIM/Camera");
        camera.mkdirs();
        FakeMediaStore.addPhoto(camera, 1, 100, "Camera", FakeMediaStore.COLORS[1]);
    }

    /**
     * Runs the suspending timeline query to completion on the calling thread and rethrows an
     * interrupt as IllegalStateException, so callers inside lambdas need not declare it.
     */
    private static List<? extends MediaItem> timeline(GalleryRepository repository) {
        try {
            return BuildersKt.<List<? extends MediaItem>>runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> repository.provideSortedTimeLineData(1, continuation));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void closeScreens() {
        GalleryTestState.closeScreens();
    }

    @Test
    public void theLabelIsSavedForThePhoto() throws Exception {
        LibCameraHomeActivity home = GalleryTestState.show(LibCameraHomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Takes the repository from its static instance field by reflection, after the home screen
        // has had four seconds of looper time.
        GalleryRepository repository = ReflectionHelpers.getStaticField(GalleryRepository.class, "instance");
        // The photo is picked only once the timeline is non-empty, so get(0) below cannot fail on
        // an empty list.
        assertTrue("the photo is loaded", Screens.idleUntil(() -> !timeline(repository).isEmpty(), 10000));
        MediaItem photo = timeline(repository).get(0);

        AddLabelDialogFragment dialog = AddLabelDialogFragment.Companion.newInstance(photo);
        dialog.show(home.getSupportFragmentManager(), "label");
        // Idling the main looper lets the dialog's show transaction run, so getView is ready on
        // the next line.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = dialog.getView().findViewById(R.id.detail_add_label_input);
        // The string is a char array of 100 NUL characters with each one replaced by x, so it is
        // exactly 100 characters long and must raise the shorter_than_100 toast.
        input.setText(new String(new char[100]).replace('\0', 'x'));
        assertEquals(app.getString(R.string.shorter_than_100), ShadowToast.getTextOfLatestToast());
        // Spaces on both sides; the check below expects the label to be stored as just Beach.
        input.setText("  Beach  ");
        dialog.getView().findViewById(R.id.label_done).performClick();

        // The database is read off the main thread, as the app reads it.
        ExecutorService background = Executors.newSingleThreadExecutor();
        assertTrue(Screens.idleUntil(() -> {
            try {
                return "Beach".equals(background.submit(
                        () -> repository.getDatabase().getMediaDao().getImageById(1).getLabel()).get());
            } catch (Exception e) {
                // Any failure, such as a null row from getImageById, counts as not saved yet, so
                // the polling goes on until the limit.
                return false;
            }
        }, 5000));
        // Shuts the executor down so its thread does not outlive the test.
        background.shutdown();
    }
}
