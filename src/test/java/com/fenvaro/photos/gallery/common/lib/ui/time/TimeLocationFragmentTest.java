/*
 * Checks the year and place albums built from media rows that the database holds without year
 * keys. It also checks that places come from both stored localities and geocoded coordinates. The
 * setup writes four rows straight into a Room database named cgallery-db, two of them with the
 * locality Lisbon. It confirms the year key is empty and closes the database before any screen
 * opens. The first test expects one year holding four photos and one place holding two, then opens
 * that place's detail list and the all-years grid. The second adds two photos with coordinates
 * near Porto and answers the geocoder through a shadow, expecting a Porto album of two.
 */
package com.fenvaro.photos.gallery.common.lib.ui.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.photos.gallery.FakeMediaStore;
import com.fenvaro.photos.gallery.GalleryTestState;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/**
 * The time and place albums. The media database already holds the photos from before it had
 * date keys, two of them with a place: loading the media gives them their keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeLocationFragmentTest {

    @Before
    public void photosStoredWithoutDateKeys() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        GalleryTestState.reset();
        FakeMediaStore.install();
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        File camera = new File(app.getCacheDir(), "DCIM/Camera");
        camera.mkdirs();
        List<ImageItem> rows = new ArrayList<>();
        // Each row takes the same id as the photo added to the fake store in that pass, and that
        // photo's file path.
        for (int i = 1; i <= 4; i++) {
            File file = FakeMediaStore.addPhoto(camera, i, 100, "Camera", FakeMediaStore.COLORS[i]);
            ImageItem row = new ImageItem();
            row.setId(i);
            // The dates are one minute apart from a common base, so all four fall in the same year
            // and give a single year album.
            row.setDateTaken(1_700_000_000_000L + i * 60_000L);
            row.setPath(file.getPath());
            row.setTitle(file.getName());
            row.setDisplayName(file.getName());
            row.setMimeType("image/png");
            row.setBucketId(100);
            row.setBucketName("Camera");
            // Only rows 1 and 2 get a locality, which is why the Lisbon album counts 2.
            if (i <= 2) row.setLocality("Lisbon");
            rows.add(row);
        }
        // Main-thread queries are allowed because this setup runs its inserts and reads directly
        // on the test thread.
        AppMediaDatabase db = Room.databaseBuilder(app, AppMediaDatabase.class, "cgallery-db")
                .allowMainThreadQueries().build();
        db.getMediaDao().addImages(rows);
        // The stored row has no year yet, so the year album checked later must come from loading
        // the media.
        assertNull(db.getMediaDao().getImageById(1).getMediaYear());
        // The database is closed before the home screen opens so the test holds no open handle on
        // the file.
        db.close();
    }

    /**
     * Returns -1 when the list or its adapter is not there yet, so the polling conditions simply
     * fail instead of throwing.
     */
    private static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @After
    public void closeScreens() {
        GalleryTestState.closeScreens();
    }

    @Test
    public void yearsAndPlacesListTheirPhotosAndOpenThem() throws Exception {
        LibCameraHomeActivity home = GalleryTestState.show(LibCameraHomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TimeLocationFragment albums = TimeLocationFragment.Companion.newInstance(null, true);
        home.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, albums).commitNow();

        View root = albums.getView();
        RecyclerView years = root.findViewById(R.id.rv_time);
        RecyclerView places = root.findViewById(R.id.rv_location);
        // Both the adapter counts and the laid-out child counts must reach one, so the rows read
        // below exist as views.
        assertTrue("one year and one place", Screens.idleUntil(() -> count(years) == 1 && count(places) == 1
                && years.getChildCount() == 1 && places.getChildCount() == 1, 10000));
        TextView year = years.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("2023", year.getText().toString());
        // All four photos share the one year, so its row counts 4.
        assertEquals("4", ((TextView) years.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("Lisbon", ((TextView) places.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2", ((TextView) places.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        Screens.idleUntil(() -> false, 1500);
        Screens.save(home.getWindow().getDecorView(), "gallery-time-location");

        // A place opens its photos.
        places.getChildAt(0).performClick();
        // Polled because the click adds the detail fragment later; it is ready once its list holds
        // Lisbon's two photos.
        assertTrue(Screens.idleUntil(() -> {
            TimeLocationDetailFragment detail = find(home, TimeLocationDetailFragment.class);
            return detail != null && detail.getView() != null
                    && count(detail.getView().findViewById(R.id.recycler_view)) == 2;
        }, 10000));
        TimeLocationDetailFragment detail = find(home, TimeLocationDetailFragment.class);
        assertEquals("Lisbon", ((TextView) detail.getView().findViewById(R.id.tv_title)).getText().toString());
        // Pops the detail screen so the album fragment's own views take the next click.
        home.getSupportFragmentManager().popBackStackImmediate();

        // "More" lists every year in a grid.
        root.findViewById(R.id.time_more).performClick();
        // The grid of all years has one entry, the single year shared by the stored photos.
        assertTrue(Screens.idleUntil(() -> {
            TimeLocationFragment2 more = find(home, TimeLocationFragment2.class);
            return more != null && more.getView() != null
                    && count(more.getView().findViewById(R.id.recycler_view)) == 1;
        }, 10000));
    }

    /** The device's geocoder service: Porto's coordinates give Porto, in Portugal. */
    @Implements(Geocoder.class)
    public static class PortoGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Every lookup answers with one address. Only coordinates within 0.1 degree of 41.15,
            // -8.61 get a locality and country; any other point comes back with neither set.
            Address place = new Address(Locale.US);
            // For example, photo 6 at 41.16, -8.62 differs by 0.01 in latitude and by 0.01 in
            // longitude, so it too is named Porto.
            if (Math.abs(latitude - 41.15) < 0.1 && Math.abs(longitude + 8.61) < 0.1) {
                place.setLocality("Porto");
                place.setCountryName("Portugal");
            }
            return Collections.singletonList(place);
        }
    }

    /**
     * The Porto geocoder shadow applies only to this test, through its own Config.
     */
    @Test
    @Config(shadows = PortoGeocoder.class)
    public void photosTakenWithCoordinatesGetTheirPlaceAlbum() throws Exception {
        File camera = new File(ApplicationProvider.getApplicationContext().getCacheDir(), "DCIM/Camera");
        FakeMediaStore.addPhoto(camera, 5, 100, "Camera", FakeMediaStore.COLORS[5]);
        FakeMediaStore.addPhoto(camera, 6, 100, "Camera", FakeMediaStore.COLORS[0]);
        // Both photos are placed inside the shadow's Porto window, so they should form one album.
        FakeMediaStore.placeAt(5, 41.15, -8.61);
        FakeMediaStore.placeAt(6, 41.16, -8.62);
        LibCameraHomeActivity home = GalleryTestState.show(LibCameraHomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TimeLocationFragment albums = TimeLocationFragment.Companion.newInstance(null, true);
        home.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, albums).commitNow();

        RecyclerView places = albums.getView().findViewById(R.id.rv_location);
        // Two rows: Lisbon from the stored rows, and Porto from the geocoded photos.
        assertTrue("Lisbon, stored, and Porto, found", Screens.idleUntil(() -> places.getChildCount() == 2, 10000));
        View porto = places.getChildAt(0);
        // The test does not fix the order of the two place rows, so it picks the row titled Porto.
        if (!"Porto".contentEquals(((TextView) porto.findViewById(R.id.tv_title)).getText())) porto = places.getChildAt(1);
        assertEquals("Porto", ((TextView) porto.findViewById(R.id.tv_title)).getText().toString());
        // Photos 5 and 6 both resolve to Porto, so its album counts 2.
        assertEquals("2", ((TextView) porto.findViewById(R.id.tv_count)).getText().toString());
    }

    /**
     * Returns the first top-level fragment of the given type, or null; child fragments are not
     * searched.
     */
    private static <T extends Fragment> T find(LibCameraHomeActivity home, Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }
}
