/*
 * Checks two entry points of PhotoGallery under a plain Application: getThemeMode returns the
 * value GalleryConfig.setTheme last stored, and openGallery starts the gallery home activity in
 * the caller's own package.
 */
package com.fenvaro.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoGalleryTest {

    @Test
    public void themeModeFollowsGalleryConfig() {
        Application app = ApplicationProvider.getApplicationContext();
        GalleryConfig.setTheme(app, 1);
        assertEquals(1, PhotoGallery.getThemeMode(app));
        // Switching from 1 to -1 shows the mode is read again on each call rather than kept from
        // the first one.
        GalleryConfig.setTheme(app, -1);
        assertEquals(-1, PhotoGallery.getThemeMode(app));
    }

    @Test
    public void openGalleryStartsTheGalleryHome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoGallery.openGallery(activity);
        // Robolectric records the started intent instead of launching it, so the target component
        // can be read here.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.fenvaro.photos.gallery.home.LibCameraHomeActivity",
                started.getComponent().getClassName());
        assertEquals(activity.getPackageName(), started.getComponent().getPackageName());
    }
}
