/*
 * Robolectric test of the camera album's simple detail screen opened on a video. Setup adds a
 * photo with id 1 and a 12-second video with id 2 to the fake store's Camera album. The test opens
 * the screen with the video's content URI and the album path, then waits for the title and the
 * pager. It then checks the video time strip and flips the mute switch against the stored
 * preference.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvaro.photos.gallery.FakeMediaStore;
import com.fenvaro.photos.gallery.GalleryTestState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.prefs.HomePageState;
import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/** The camera album's simple detail screen, opened on a video: its time strip and sound switch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSimpleDetailActivityTest {
    private Application app;
    private File camera;

    @Before
    public void aCameraAlbumWithAVideo() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        GalleryTestState.reset();
        FakeMediaStore.install();
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        // The camera folder is DCIM/Camera under the cache directory, and its path is the album
        // path passed in the intent.
        camera = new File(app.getCacheDir(), "DCIM/Camera");
        camera.mkdirs();
        FakeMediaStore.addPhoto(camera, 1, 100, "Camera", FakeMediaStore.COLORS[1]);
        // The video length of 12_000 is shown below as a total time of "0:12".
        FakeMediaStore.addVideo(camera, 2, 100, "Camera", 12_000);
    }

    @After
    public void closeScreens() {
        GalleryTestState.closeScreens();
    }

    @Test
    public void theVideoShowsWithItsLengthAndTheSoundSwitchIsKept() throws Exception {
        // The data URI ends in id 2, so the screen opens on the video rather than on the photo.
        Intent intent = new Intent()
                .setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2))
                .putExtra("key-album-path", camera.getPath());
        CameraSimpleDetailActivity screen =
                GalleryTestState.show(CameraSimpleDetailActivity.class, intent);
        assertTrue("the video, newest of the album", Screens.idleUntil(() -> {
            TextView title = screen.findViewById(R.id.tv_title);
            ViewPager2 pager = screen.findViewById(R.id.detail_pager);
            // The title is the video's file name, and the pager holds both items of the album.
            return title != null && "VID_2.mp4".contentEquals(title.getText())
                    && pager.getAdapter() != null && pager.getAdapter().getItemCount() == 2;
        }, 10000));
        TextView total = screen.findViewById(R.id.video_progress_total_time);
        assertEquals("0:12", total.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_progress_layout).getVisibility());
        Screens.idleUntil(() -> false, 1500);
        Screens.save(screen.getWindow().getDecorView(), "gallery-camera-video-detail");

        View mute = screen.findViewById(R.id.cgallery_detail_video_mute);
        // The mute state is read before the click, so the test holds whatever value the preference
        // starts with.
        boolean muted = HomePageState.getInstance(app).isVideoMuted();
        mute.performClick();
        // One click flips the stored mute value, and afterwards the button's selected state equals
        // the old value, so selected means not muted.
        assertEquals(!muted, HomePageState.getInstance(app).isVideoMuted());
        assertEquals(muted, mute.isSelected());
    }
}
