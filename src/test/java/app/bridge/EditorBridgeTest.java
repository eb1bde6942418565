/*
 * Checks EditorBridge as the editor proxy the app registers at start. Each test takes the proxy
 * through hooks(), calls one EditorHooks method on a bare Robolectric activity, and inspects the
 * intents, permission requests or dialogs that the shadows record. The cases are the single editor
 * with and without media permission, the poster editor opened for a result, the video editor when
 * its package is installed or missing, and the check for an ad screen on top of the task.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.google.android.gms.ads.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import app.hooks.EditorHooks;
import app.ui.util.PermissionHelper;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;
import proxy.EditorProxyProvider;

/** The editor's hooks into the app: registered at start as the gallery's proxy, they open the editors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorBridgeTest {

    /**
     * Fails early if start-up did not register an EditorBridge as the proxy, before casting it to
     * EditorHooks.
     */
    private static EditorHooks hooks() {
        EditorProxyProvider.EditorProxy proxy = EditorProxyProvider.INSTANCE.getProxy();
        assertTrue(proxy instanceof EditorBridge);
        return (EditorHooks) proxy;
    }

    @Test
    public void theSingleEditorOpensOnThePicture() {
        Application app = ApplicationProvider.getApplicationContext();
        // Granting the media permissions up front is what lets the editor open without a
        // permission request.
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Uri picture = Uri.parse("content://media/external/images/media/5");

        hooks().openSingleEditor(host, picture, "single", 9);

        Intent editor = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("single", editor.getStringExtra("key_editor_type"));
        // The picture goes as a one-item ArrayList under extra-image-uris, along with flags that
        // switch on the cutout library and the eraser.
        assertEquals(new ArrayList<>(Arrays.asList(picture)), editor.getParcelableArrayListExtra("extra-image-uris"));
        assertTrue(editor.getBooleanExtra("key_use_cutout_lib_cutout", false));
        assertTrue(editor.getBooleanExtra("key-contain-eraser", false));
        // With the permission held nothing is asked.
        assertNull(shadowOf(host).getLastRequestedPermission());
    }

    @Test
    public void withoutThePermissionItIsAskedForAndTheEditorStillOpens() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // No permissions are granted in this test, so the bridge must ask for them.
        hooks().openSingleEditor(host, Uri.parse("content://media/external/images/media/5"), "single", 9);

        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        // The request uses code 18, and the editor is still started with no answer given.
        assertEquals(18, request.requestCode);
        assertEquals(PhotoEditorActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postersOpenThePosterEditorForAResult() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Uri> picked = new ArrayList<>(Arrays.asList(Uri.parse("content://media/1"), Uri.parse("content://media/2")));

        // The null arguments are accepted, and the poster editor is started for a result with
        // request code 101.
        hooks().pickPosters(host, picked, null, null, null);

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        assertEquals(PhotoEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("poster", started.intent.getStringExtra("key_editor_type"));
        // The uris passed on must equal the picked list.
        assertEquals(picked, started.intent.getParcelableArrayListExtra("extra-image-uris"));
    }

    @Test
    public void theVideoEditorOpensByItsActionWhenInstalled() {
        Application app = ApplicationProvider.getApplicationContext();
        // A package named videoeditor.effect.videomaker is what makes the bridge treat the video
        // editor as present.
        PackageInfo info = new PackageInfo();
        info.packageName = "videoeditor.effect.videomaker";
        shadowOf(app.getPackageManager()).installPackage(info);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        hooks().openLegacyEditor(host, null, "/sdcard/DCIM/clip.mp4", "/sdcard/Movies", 1);

        Intent video = shadowOf(host).getNextStartedActivity();
        // The editor is reached by its action rather than by a component, and the clip path goes
        // in the videoPath extra.
        assertEquals("com.fenvaro.videoeditor.action.MOVIE_EDIT", video.getAction());
        assertEquals("/sdcard/DCIM/clip.mp4", video.getStringExtra("videoPath"));
        // No install dialog may be showing when the editor is present.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutTheVideoEditorItsStorePageIsOffered() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        hooks().openLegacyEditor(host, null, "/sdcard/DCIM/clip.mp4", "/sdcard/Movies", 1);

        // Without that package nothing is started, and a dialog offers the install instead.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idles the main looper so the dialog is drawn before all windows are saved under
        // editor2-video-editor-install.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.saveAllWindows("editor2-video-editor-install");

        // The install button closes the dialog and opens the store page as a market link carrying
        // a referrer.
        dialog.findViewById(R.id.btn_install).performClick();

        assertFalse(dialog.isShowing());
        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=videoeditor.effect.videomaker&referrer=utm_source%3DPhotoEditor3",
                store.getData().toString());
    }

    @Test
    public void anAdScreenOnTopIsReported() {
        Application app = ApplicationProvider.getApplicationContext();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, AdActivity.class);
        // The shadow ActivityManager reports one task whose top activity is the ads SDK's
        // AdActivity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        assertTrue(hooks().isAdActivityRunning(app));

        // Changing the same task's top activity to the editor makes the check false, so the check
        // reads the top activity anew on each call.
        task.topActivity = new ComponentName(app, PhotoEditorActivity.class);
        assertFalse(hooks().isAdActivityRunning(app));
    }
}
