/*
 * Checks the two bridges the app registers at start. The result handler in ResultHandlerRegistry
 * must be a PhotoEditorLauncher, and the apply handler in ApplyHandlers must be an
 * AiCutoutLibraryLauncher. Each test feeds its handler the intent a picker would return. It then
 * reads the activity started from the shadow of a bare activity and checks the extras that
 * activity's reader expects.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import app.editor.ResultHandler;
import entity.VideoItem2;
import i6.ResultHandlerRegistry;
import shop.ApplyHandler;
import shop.ApplyHandlers;

/** The app registers its bridges at start, and they open the editor and the cutout screen. */
@RunWith(RobolectricTestRunner.class)
public class EditorBridgesTest {

    @Test
    public void theShopsResultHandlerOpensTheEditorOnThePickedPhotos() {
        ResultHandler handler = ResultHandlerRegistry.getProvider().getResultHandler();
        assertTrue(handler instanceof PhotoEditorLauncher);
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Uri> picked = new ArrayList<>(Arrays.asList(Uri.parse("content://media/1"), Uri.parse("content://media/2")));

        // Request code 3 becomes key_select_position, "splicing" becomes the editor type, and the
        // cover path becomes key_select_path, while the picked uris pass through under
        // extra-image-uris.
        handler.handleEditorResult(shop, 3, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("key-select-uris", picked), "splicing", null, "/covers/s.webp");

        // The editor is started for a result, so the next for-result intent is read rather than
        // the plain next intent.
        Intent editor = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("splicing", editor.getStringExtra("key_editor_type"));
        assertEquals(picked, editor.getParcelableArrayListExtra("extra-image-uris"));
        assertEquals("/covers/s.webp", editor.getStringExtra("key_select_path"));
        assertEquals(3, editor.getIntExtra("key_select_position", -1));
    }

    @Test
    public void theShopsApplyHandlerOpensTheCutoutScreenWithTheStencil() {
        ApplyHandler handler = ApplyHandlers.getProvider().getHandler();
        assertTrue(handler instanceof AiCutoutLibraryLauncher);
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        // The stencil's name, title and position are passed to the cutout screen, and its 1080 by
        // 1920 size gives the ratio checked last.
        VideoItem2 stencil = new VideoItem2(7, "cutout_stencil", "neon_1");
        stencil.setTitle("Neon");
        stencil.setWidth(1080);
        stencil.setHeight(1920);
        stencil.setPosition(4);

        // Only the first selected path is checked, sent as imagePath; the null arguments and the
        // two true flags are not examined.
        handler.handleResult(shop, stencil, null, new Intent().putStringArrayListExtra("key-select-paths",
                new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg"))), null, true, true);

        Intent cutout = shadowOf(shop).getNextStartedActivity();
        assertEquals(AiCutoutLibraryActivity.class.getName(), cutout.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/a.jpg", cutout.getStringExtra("imagePath"));
        assertEquals("neon_1", cutout.getStringExtra("key_shop_fileName"));
        assertEquals("Neon", cutout.getStringExtra("key_background_title"));
        assertEquals(4, cutout.getIntExtra("key_stencil_background_position", -1));
        // 1080 / 1920 = 0.5625, sent as key_background_radio; the tolerance covers float rounding.
        assertEquals(0.5625f, cutout.getFloatExtra("key_background_radio", 0f), 0.0001f);
    }
}
