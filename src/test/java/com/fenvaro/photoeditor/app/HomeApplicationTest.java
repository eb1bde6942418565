/*
 * Checks what the application sets up when Robolectric creates it for a test, and that its crash
 * handler writes each crash to a file before passing it on to the handler it replaced.
 */
package com.fenvaro.photoeditor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkManager;

import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.photos.gallery.GalleryConfig;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import crash.CrashHandler;

@RunWith(RobolectricTestRunner.class)
public class HomeApplicationTest {

    @Test
    public void processStartSetsUpTheAppAndWorkManagerTakesItsConfiguration() {
        HomeApplication app = ApplicationProvider.getApplicationContext();

        // After startup, CrashHandler is the default handler for uncaught exceptions.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(new File(app.getCacheDir(), "mediapipe_asset_cache").isDirectory());
        assertSame(app, AbstractApplication.getApplication());
        // Exactly one module is registered, and the gallery is set to mode 3.
        assertEquals(1, app.getModules().size());
        assertSame(app, EditorConfig.context);
        assertEquals(3, GalleryConfig.getMode());
        assertNotNull(WorkManager.getInstance(app));
    }

    @Test
    public void crashHandlerWritesTheCrashAndHandsItOn() {
        HomeApplication app = ApplicationProvider.getApplicationContext();
        Throwable[] handedOn = new Throwable[1];
        // A stub handler is installed first to catch what gets passed on; install() is called
        // after it, so CrashHandler sits in front of the stub.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        CrashHandler.install(app);

        IllegalStateException crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn[0]);
        // Exactly one non-empty log must appear in the "crash" folder under the files directory.
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].length() > 0);
    }
}
