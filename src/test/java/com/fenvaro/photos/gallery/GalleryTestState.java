package com.fenvaro.photos.gallery;

import com.fenvaro.photos.gallery.simple.data.GalleryDataManager;
import com.fenvaro.photos.gallery.simple.data.GalleryRepository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each gallery test as a new process would: its media repository is built over the test's
 * own database and MediaStore, and no screen of an earlier test listens for its events.
 */
public final class GalleryTestState {
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private GalleryTestState() {}

    /** Starts the screen as Android would, to be closed by closeScreens. */
    public static <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Closes the screens a test opened, so their view models stop and nothing they load later
     * reaches the gallery's shared data during the next test.
     */
    public static void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = screens.get(i);
            try {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // A screen that finished itself is already on its way out.
            }
        }
        screens.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GalleryRepository obtain(Context app) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> GalleryRepository.Companion.obtain(app, continuation));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reset() {
        ReflectionHelpers.setStaticField(GalleryRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(GalleryDataManager.class, "INSTANCE", null);
        // Screens of earlier tests stay subscribed; a fresh bus keeps their reloads out.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // A screen of an earlier test still loading may ask for the repository after this reset,
        // and would build it on its own application's files: the test's repository is built first.
        Context app = ApplicationProvider.getApplicationContext();
        while (true) {
            GalleryRepository repository = obtain(app);
            if (ReflectionHelpers.getField(repository, "applicationContext") == app) break;
            ReflectionHelpers.setStaticField(GalleryRepository.class, "instance", null);
            ReflectionHelpers.setStaticField(GalleryDataManager.class, "INSTANCE", null);
        }
    }
}
