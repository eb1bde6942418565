/*
 * Robolectric tests, using native graphics, of the activity that starts an AI cutout from home.
 * setUp writes a small PNG picture to the cache, and homeIntent sends its path with the home
 * extras. The tests check how the cutout screen is hosted, embedded or as a dialog, and that a
 * recreation leaves one cutout screen. They then wait for the background cutout, press Save, and
 * follow the started Intent into the background editor to check the layer it builds from the saved
 * file and the shared CutoutParameter.
 */
package com.fenvaro.aicutoutlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutoutbackgroud.view.CutoutCanvasView;
import com.fenvaro.photoeditor.activity.AiCutoutBackgroundActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.image2.CutoutUtils;
import app.sticker.StickerElement;

/** The AI cutout start from home: its extras, its cutout screen, and the hand-over to the editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiCutoutLibraryActivityTest {
    /**
     * Both fields are set again before each test by setUp.
     */
    private Application app;
    private File picture;

    @Before
    public void setUp() throws IOException {
        app = ApplicationProvider.getApplicationContext();
        // A red square on white, as a picked photo.
        Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The red square spans 60..140 by 40..120 inside the 200 x 160 picture, with white on
        // every side.
        canvas.drawRect(60, 40, 140, 120, paint);
        picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument has no effect and the file keeps the exact
            // pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // The extras HomeActivity.openCutout sends.
    private Intent homeIntent() {
        return new Intent(app, AiCutoutLibraryActivity.class)
                .putExtra("imagePath", picture.getAbsolutePath())
                .putExtra("SaveType", 3)
                .putExtra("isUri", false)
                .putExtra("key_style", true);
    }

    @Test
    public void homeExtrasEmbedTheCutoutScreenWithThePickedPicture() {
        ActivityController<AiCutoutLibraryActivity> controller =
                Robolectric.buildActivity(AiCutoutLibraryActivity.class, homeIntent()).setup();
        // Idling the main looper lets the fragment transactions the activity posted finish before
        // the fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_ai_cutout);
        assertTrue(fragment instanceof AiCutout2DialogFragment);
        // With key_style true, the cutout screen is embedded in the fl_ai_cutout container and
        // does not show as a dialog. Its arguments repeat the path, isUri and SaveType from the
        // Intent.
        assertFalse(((AiCutout2DialogFragment) fragment).getShowsDialog());
        Bundle args = fragment.getArguments();
        assertEquals(picture.getAbsolutePath(), args.getString("imagePath"));
        assertFalse(args.getBoolean("isUri"));
        assertEquals(3, args.getInt("SaveType"));
        assertTrue(fragment.getView().isShown());
    }

    @Test
    public void withoutStyleTheCutoutScreenIsADialog() {
        Intent intent = homeIntent().putExtra("key_style", false);
        ActivityController<AiCutoutLibraryActivity> controller =
                Robolectric.buildActivity(AiCutoutLibraryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // As a dialog, the screen has no container id, so it is found by its tag.
        AiCutout2DialogFragment fragment = (AiCutout2DialogFragment) controller.get()
                .getSupportFragmentManager().findFragmentByTag("AiCutout2DialogFragment");
        assertNotNull(fragment);
        assertTrue(fragment.getShowsDialog());
        assertTrue(fragment.getDialog().isShowing());
    }

    @Test
    public void theRecreatedDialogScreenKeepsASingleCutoutScreen() {
        Intent intent = homeIntent().putExtra("key_style", false);
        ActivityController<AiCutoutLibraryActivity> controller =
                Robolectric.buildActivity(AiCutoutLibraryActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The user turns the device: the activity is recreated with its cutout dialog restored.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Counting every fragment of this type makes sure the restored dialog is not joined by a
        // second one added anew in onCreate.
        int cutouts = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AiCutout2DialogFragment) cutouts++;
        }
        assertEquals(1, cutouts);
    }

    @Test
    public void savingOpensTheBackgroundEditorOnTheCutoutAndCloses() throws InterruptedException {
        ActivityController<AiCutoutLibraryActivity> controller =
                Robolectric.buildActivity(AiCutoutLibraryActivity.class, homeIntent()).setup();
        AiCutoutLibraryActivity activity = controller.get();
        View save = activity.findViewById(R.id.ai_cutout_save);
        // The picture is cut out off the main thread; Save is enabled once it is shown, a moment
        // after the cutout is ready.
        for (int i = 0; i < 200 && !save.isEnabled(); i++) {
            // Each round sleeps 20 ms of real time so the worker thread can progress, then moves
            // the looper clock 50 ms to run posted and delayed tasks. With 200 rounds, the wait
            // lasts about 4 s of real time at most.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertTrue(save.isEnabled());

        save.performClick();
        Intent started = null;
        // peekNextStartedActivity leaves the Intent in place, so the loop can test it on every
        // round until the save posts it.
        for (int i = 0; i < 200 && (started = shadowOf(activity).peekNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(started);
        assertEquals(AiCutoutBackgroundActivity.class.getName(), started.getComponent().getClassName());
        // The saved cutout's file path travels in the imagePath extra and must name an existing
        // file.
        File cutout = new File(started.getStringExtra("imagePath"));
        assertTrue(cutout.isFile());
        // The parameter is read from CutoutUtils, where the save left it. Its title holds the
        // source picture's path.
        CutoutParameter parameter = CutoutUtils.getParameter();
        assertEquals(picture.getAbsolutePath(), parameter.getTitle());
        assertFalse(parameter.isRemoveBackground());
        // The dismissed cutout screen closes the launcher.
        assertTrue(activity.isFinishing());

        // The editor shows the cutout as a selected layer carrying the parameter.
        AiCutoutBackgroundActivity editor = Robolectric.buildActivity(AiCutoutBackgroundActivity.class, started)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CutoutCanvasView canvas = editor.findViewById(com.fenvaro.cutoutbackgroud.R.id.cutout_editor_canvas);
        assertEquals(1, canvas.getElements().size());
        // The selected layer carries the same CutoutParameter instance that CutoutUtils returned,
        // not a copy.
        StickerElement layer = (StickerElement) canvas.getSelected();
        assertSame(parameter, layer.getCutoutParameter());
        android.graphics.BitmapFactory.Options size = new android.graphics.BitmapFactory.Options();
        // Only the bounds are decoded, to read the saved file's pixel width. The new layer must be
        // exactly that wide.
        size.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(cutout.getPath(), size);
        assertEquals(size.outWidth, layer.getBounds().width(), 0f);
    }
}
