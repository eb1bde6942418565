/*
 * Robolectric tests of the media picker, started the way SimpleGallery.launchSelect starts it.
 * They cover listing, a single pick and its result extras, the album drop-down, the add-more tile
 * under partial access, and the lower and upper selection limits. Setup fills a Camera folder with
 * five photos (ids 1 to 5) and a five-second video (id 6). launch starts the picker from a host
 * activity, checks the recorded intent and request code 1, and builds the picker from that intent.
 * Helpers find the grid, wait for a listing, check thumbnails and tap cells by position. Results
 * are read from the picker's shadow after the next button is clicked.
 */
package com.fenvaro.photos.gallery.simple.ui.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.photos.gallery.FakeMediaStore;
import com.fenvaro.photos.gallery.GalleryTestState;
import com.fenvaro.photos.gallery.simple.SimpleGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CGallerySelectActivityTest {
    private Application app;
    private File camera;

    @Before
    public void deviceWithMedia() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        GalleryTestState.reset();
        FakeMediaStore.install();
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        camera = new File(app.getCacheDir(), "DCIM/Camera");
        camera.mkdirs();
        // The grid lists photos newest first, so position 0 holds id 5 and position 1 holds id 4.
        // The later tests rely on this order.
        for (int i = 1; i <= 5; i++) {
            FakeMediaStore.addPhoto(camera, i, 100, "Camera", FakeMediaStore.COLORS[i]);
        }
        // The video is id 6, and it is listed only when media type 1, all media, is requested.
        FakeMediaStore.addVideo(camera, 6, 100, "Camera", 5000);
    }

    /** Starts the picker the way the home screen does, from an activity, and returns it shown. */
    private CGallerySelectActivity launch(int mediaType, int min, int max) {
        // The host is a plain AppCompatActivity taken through setup, so launchSelect can start the
        // picker for a result and the host's shadow records the intent.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SimpleGallery.launchSelect(host, 1, mediaType, min, max);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CGallerySelectActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // setup drives the picker through create, start and resume, so it is shown and begins
        // loading media.
        ActivityController<CGallerySelectActivity> controller =
                Robolectric.buildActivity(CGallerySelectActivity.class, started.intent).setup();
        return controller.get();
    }

    private static RecyclerView grid(Activity picker) {
        return picker.findViewById(R.id.recycler_view);
    }

    /**
     * Returns true only when the adapter holds exactly count items and position 0 already has a
     * laid-out holder, so a test can tap as soon as the wait ends.
     */
    private static boolean listed(Activity picker, int count) {
        RecyclerView grid = grid(picker);
        return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() == count
                && grid.findViewHolderForAdapterPosition(0) != null;
    }

    /**
     * A BitmapDrawable in the cell's image view means the thumbnail has loaded. The position must
     * already be laid out.
     */
    private static boolean thumbnailShown(Activity picker, int position) {
        RecyclerView.ViewHolder holder = grid(picker).findViewHolderForAdapterPosition(position);
        android.widget.ImageView image = holder.itemView.findViewById(R.id.iv_image);
        return image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
    }

    private static void tap(Activity picker, int position) {
        RecyclerView grid = grid(picker);
        // The grid scrolls first so that an off-screen position gets a view holder. The 50 ms idle
        // after the click lets the selection update settle.
        grid.scrollToPosition(position);
        Screens.idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null, 2000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Screens.idleUntil(() -> false, 50);
    }

    @Test
    public void pickerListsThePhotosAndReturnsTheChosenOne() throws Exception {
        // Media type 2 asks for photos only, with at least one and at most one item.
        CGallerySelectActivity picker = launch(2, 1, 1);
        // Photos only (media type 2): the five photos, newest first, not the video.
        assertTrue(Screens.idleUntil(() -> listed(picker, 5), 10000));
        View next = picker.findViewById(R.id.cgallery_select_multi_next);
        // The next button stays disabled until the minimum of one item is picked.
        assertFalse(next.isEnabled());

        tap(picker, 1);
        assertTrue(next.isEnabled());
        Screens.idleUntil(() -> thumbnailShown(picker, 0), 3000);
        Screens.save(picker.getWindow().getDecorView(), "picker");

        next.performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        ArrayList<Uri> uris = SimpleGallery.getSelectedUris(result);
        ArrayList<String> paths = SimpleGallery.getSelectedPaths(result);
        // Position 1 is the second newest photo, id 4.
        Uri expected = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "4");
        assertEquals(1, uris.size());
        assertEquals(expected, uris.get(0));
        assertEquals(expected, result.getData());
        assertEquals(new File(camera, "IMG_4.png").getPath(), paths.get(0));
        // The result also carries a MIME-type list in step with the URIs, here "image/png" for the
        // one photo.
        assertEquals("image/png", result.getStringArrayListExtra("key-select-mime-types").get(0));
        assertTrue(picker.isFinishing());
    }

    /**
     * Only rows that are currently laid out are searched, matched by their visible album name. An
     * AssertionError is thrown when no row matches. The 700 ms idle lets the grid reload after the
     * click.
     */
    private static void tapAlbum(Activity picker, String name) {
        RecyclerView albums = picker.findViewById(R.id.album_recycler_view);
        for (int i = 0; i < albums.getChildCount(); i++) {
            View row = albums.getChildAt(i);
            if (name.contentEquals(((android.widget.TextView) row.findViewById(R.id.album_name)).getText())) {
                row.performClick();
                Screens.idleUntil(() -> false, 700);
                return;
            }
        }
        throw new AssertionError("no album " + name);
    }

    @Test
    public void albumDropDownOffersAllMediaFirstAndGoesBackToIt() throws Exception {
        File screenshots = new File(app.getCacheDir(), "Pictures/Screenshots");
        screenshots.mkdirs();
        // A seventh photo, id 7, is added in a Screenshots folder, which gives three albums: All
        // media, Camera and Screenshots.
        FakeMediaStore.addPhoto(screenshots, 7, 200, "Screenshots", FakeMediaStore.COLORS[0]);
        CGallerySelectActivity picker = launch(1, 1, 1);
        // All media: the six photos and the video.
        assertTrue(Screens.idleUntil(() -> listed(picker, 7), 10000));
        android.widget.TextView title = picker.findViewById(R.id.select_popup_txt_single);
        assertEquals("All media", title.getText().toString());

        picker.findViewById(R.id.select_up_down_layout).performClick();
        RecyclerView albums = picker.findViewById(R.id.album_recycler_view);
        // The drop-down shows three rows, with All media first.
        assertTrue(Screens.idleUntil(() -> albums.getChildCount() == 3, 3000));
        d8.AlbumListAdapter adapter = (d8.AlbumListAdapter) albums.getAdapter();
        assertEquals("All media", adapter.getItem(0).getTitle());
        // The All media row counts all seven items, the six photos and the video.
        assertEquals(7, adapter.getItem(0).getCount());
        Screens.save(picker.getWindow().getDecorView(), "picker-albums");

        tapAlbum(picker, "Screenshots");
        assertTrue(Screens.idleUntil(() -> listed(picker, 1), 3000));
        assertEquals("Screenshots", title.getText().toString());

        picker.findViewById(R.id.select_up_down_layout).performClick();
        Screens.idleUntil(() -> false, 700);
        tapAlbum(picker, "All media");
        assertTrue("back to all media", Screens.idleUntil(() -> listed(picker, 7), 3000));
        assertEquals("All media", title.getText().toString());
    }

    @Test
    public void partialAccessEndsTheGridWithAnAddMoreTileThatAsksForMore() throws Exception {
        // Denying the full media permissions while granting only READ_MEDIA_VISUAL_USER_SELECTED
        // puts the picker in partial access.
        shadowOf(app).denyPermissions(PermissionHelper.getMediaPermissions());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        CGallerySelectActivity picker = launch(2, 1, 1);
        // The five photos, then the add-more tile.
        assertTrue(Screens.idleUntil(() -> listed(picker, 6), 10000));
        RecyclerView grid = grid(picker);
        // The grid shows the five photos, then an AdItem at position 5, which is the add-more
        // tile.
        assertTrue(((app.adapter2.MediaAdapter) grid.getAdapter()).getItem(5) instanceof app.model.AdItem);
        // No permission request exists before the tap, so any request seen afterwards came from
        // the tile.
        assertEquals(null, shadowOf(picker).getLastRequestedPermission());
        tap(picker, 5);
        Screens.idleUntil(() -> false, 300);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        assertNotNull("the tile asks for access to more media", asked);
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.READ_MEDIA_IMAGES));
    }

    @Test
    public void pickerKeepsBetweenTheFewestAndTheMostItems() throws Exception {
        // Photos only, with at least two and at most three items.
        CGallerySelectActivity picker = launch(2, 2, 3);
        assertTrue(Screens.idleUntil(() -> listed(picker, 5), 10000));
        View next = picker.findViewById(R.id.cgallery_select_multi_next);

        // The taps run as follows. Position 0 picks id 5. Position 1 picks id 4 and enables next.
        // Position 2 picks id 3. Position 3 (id 2) is refused because three are already picked.
        // Position 2 again unpicks id 3. Position 4 picks id 1. The result is therefore ids 5, 4
        // and 1 in pick order.
        tap(picker, 0);
        assertFalse("one item is fewer than the two asked for", next.isEnabled());
        tap(picker, 1);
        assertTrue(next.isEnabled());
        tap(picker, 2);
        tap(picker, 3);
        tap(picker, 2);
        tap(picker, 4);
        next.performClick();

        // The fourth pick was refused (at most three); unpicking the third made room for the fifth.
        ArrayList<Uri> uris = SimpleGallery.getSelectedUris(shadowOf(picker).getResultIntent());
        assertEquals(3, uris.size());
        assertEquals("5", uris.get(0).getLastPathSegment());
        assertEquals("4", uris.get(1).getLastPathSegment());
        assertEquals("1", uris.get(2).getLastPathSegment());
        assertNotNull(picker);
    }
}
