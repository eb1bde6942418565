/*
 * Checks that, once the gallery is opened from a plain activity, the second tab title of the home
 * is drawn in #757575. The test starts with no photos and sets up the fake media store and the
 * media permissions itself, because it has no @Before method.
 */
package com.fenvaro.photos.gallery.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.photos.gallery.FakeMediaStore;
import com.fenvaro.photos.gallery.GalleryTestState;
import com.fenvaro.photos.gallery.PhotoGallery;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;

/** The gallery home's tab titles take the gallery theme's colours (a9.AttrIds), not the magenta fallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryHomeTabColoursTest {

    /**
     * Closes the shown screens so later tests start without this home.
     */
    @After
    public void closeScreens() {
        GalleryTestState.closeScreens();
    }

    @Test
    public void unselectedTabIsTheThemesSecondaryColour() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        GalleryTestState.reset();
        FakeMediaStore.install();
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        // openGallery needs an activity to start from; the intent it starts is read back from this
        // host's shadow.
        AppCompatActivity host = GalleryTestState.show(AppCompatActivity.class, null);
        PhotoGallery.openGallery(host);
        LibCameraHomeActivity home = GalleryTestState.show(LibCameraHomeActivity.class, shadowOf(host).getNextStartedActivity());
        // Advances the main looper clock by two seconds so the home's delayed setup runs before
        // the tab colour is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        TabLayout tabs = home.findViewById(R.id.home_tab);
        // Tab 0 is the one selected on opening, so tab 1 carries the unselected text colour.
        assertEquals(Color.parseColor("#757575"), ((TextView) tabs.getTabAt(1).getCustomView()).getCurrentTextColor());
    }
}
