package com.fenvaro.photos.gallery.simple;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import provider.GalleryDirProvider;
import util.AndroidVersion;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleGalleryTest {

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

    private static boolean waitFor(File file) throws InterruptedException {
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        return file.exists();
    }

    @Test
    public void onlyTheFirstStartOpensTheRepository() throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        GalleryDirProvider first = dirsIn(new File(app.getFilesDir(), "first"));
        GalleryDirProvider second = dirsIn(new File(app.getFilesDir(), "second"));

        SimpleGallery.Companion.getInstance().onPermissionGranted(app, first);
        // The repository makes the gallery's folders once it is built.
        assertTrue(waitFor(first.privateDir()));

        SimpleGallery.Companion.getInstance().onPermissionGranted(app, second);
        SimpleGallery.Companion.getInstance().init(app);
        Thread.sleep(300);
        assertSame(first, AndroidVersion.INSTANCE.getGalleryDirProvider(app));
    }
}
