/*
 * Checks that only the first onPermissionGranted call sets the gallery's directory provider: later
 * calls, and init, keep the first one. The singleton is cleared through reflection first, because
 * earlier tests in the same JVM may have created it.
 */
package com.fenvaro.photos.gallery.simple;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import provider.GalleryDirProvider;
import util.AndroidVersion;

@RunWith(RobolectricTestRunner.class)
public class SimpleGalleryTest {

    /**
     * Every directory is a subfolder of root: "private", "bin", or one named after the album.
     */
    private static GalleryDirProvider dirsIn(File root) {
        return new GalleryDirProvider() {
            @Override
            public File privateDir() {
                return new File(root, "private");
            }

            @Override
            public File recycleBinDir() {
                return new File(root, "bin");
            }

            @Override
            public File albumDir(String albumName) {
                return new File(root, albumName);
            }
        };
    }

    /**
     * Polls up to 100 times with 50 ms sleeps, about five seconds, and returns the condition's
     * last value, so a late success still counts.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void onlyTheFirstStartOpensTheRepository() throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        // A new process: other tests in this JVM may have started the gallery already.
        ReflectionHelpers.setStaticField(SimpleGallery.class, "instance", null);
        GalleryDirProvider first = dirsIn(new File(app.getFilesDir(), "first"));
        GalleryDirProvider second = dirsIn(new File(app.getFilesDir(), "second"));

        SimpleGallery.Companion.getInstance().onPermissionGranted(app, first);
        // Polled because the provider is expected to appear asynchronously after the first call.
        assertTrue(waitFor(() -> AndroidVersion.INSTANCE.getGalleryDirProvider(app) == first));

        SimpleGallery.Companion.getInstance().onPermissionGranted(app, second);
        SimpleGallery.Companion.getInstance().init(app);
        // Gives any background work from the second call and from init time to run before the
        // provider is checked again.
        Thread.sleep(300);
        assertSame(first, AndroidVersion.INSTANCE.getGalleryDirProvider(app));
    }
}
