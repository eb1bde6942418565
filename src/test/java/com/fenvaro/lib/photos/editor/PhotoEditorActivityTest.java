/*
 * Drives the photo editor activity end to end under Robolectric with native graphics, so real
 * bitmaps are decoded, drawn and read back pixel by pixel. Tests write small PNG pictures into the
 * cache directory and launch the editor through the EditorConfig builder, the same way a caller
 * screen does. They wait until the engine holds decoded pictures, then reach panels through the
 * tool menu, tap list rows and dispatch synthetic touches. Results are checked through the
 * engine's slots, layers and background and through pixels of the rendered output. A fresh
 * in-memory Room database replaces DatabaseHolder's static instance before each test and is
 * cleared after it, so shop rows inserted by one test are not seen by the next.
 */
package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.room.Room;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.fenvaro.lib.photos.editor.view.CategoryMosaicFragment;
import com.fenvaro.lib.photos.editor.view.CollageEditFragment;
import com.fenvaro.lib.photos.editor.view.LayoutsFragment;
import com.fenvaro.lib.photos.editor.view.MultipleStickerFragment;

import app.editor.callback.EditorController;
import data.viewmodel.DatabaseHolder;
import app.sticker.StickerElement;
import app.sticker.TextLabel;
import layer.element.BaseElement;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/** The photo editor, opened the way the home screen opens it, and its panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest {
    /**
     * The application context, used for the cache directory the pictures are written to, for
     * default preferences and for building the database.
     */
    private Application app;
    /**
     * The in-memory database installed as DatabaseHolder's singleton for the current test; tests
     * insert shop templates through its DAO and read download state back from it.
     */
    private DatabaseHolder database;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Each test gets its own empty shop database.
        database = Room.inMemoryDatabaseBuilder(app, DatabaseHolder.class).allowMainThreadQueries().build();
        // Writes the private static field directly, so editor and shop code that reads the
        // singleton gets this database; main-thread queries are allowed because tests call the DAO
        // from the test thread, which runs on Robolectric's main looper.
        ReflectionHelpers.setStaticField(DatabaseHolder.class, "instance", database);
    }

    @After
    public void tearDown() {
        // The singleton is cleared before the close, so nothing reached through the static field
        // afterwards is a closed database.
        ReflectionHelpers.setStaticField(DatabaseHolder.class, "instance", null);
        database.close();
    }

    // A picture of the given size: one colour with a white square in its middle.
    private Uri picture(String name, int width, int height, int color) throws IOException {
        // Defaults to drawing the white square, which the centre-pixel, cutout and mosaic tests
        // look for.
        return picture(name, width, height, color, true);
    }

    /**
     * Fills a width by height ARGB_8888 bitmap with color and, when square is true, draws a white
     * square over the middle third in both directions; for 300 by 400 the square spans x 100 to
     * 200 and y about 133 to 267. The PNG is written to the cache directory under name and
     * returned as a file Uri.
     */
    private Uri picture(String name, int width, int height, int color, boolean square) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        if (square) {
            // width * 2 is an integer product taken before the float division, so for 300 the
            // right edge is 600 / 3f = 200 exactly.
            canvas.drawRect(width / 3f, height / 3f, width * 2 / 3f, height * 2 / 3f, paint);
        }
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so decoded pixels keep the exact
            // colours the assertions compare with Color constants.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    // The intent EditorConfig's launcher starts, with the extras the home screen sets.
    private Intent launch(ArrayList<Uri> uris, String type) {
        // Uses the cutout library unless a test asks otherwise.
        return launch(uris, type, true);
    }

    private Intent launch(ArrayList<Uri> uris, String type, boolean useCutoutLib) {
        // Opens in the "default" editor style unless a test asks otherwise.
        return launch(uris, type, useCutoutLib, "default");
    }

    /**
     * Builds a throwaway caller activity, fills the builder with fixed options plus the given
     * uris, type, cutout choice and style, and launches. Robolectric records the start instead of
     * running it, so the recorded intent is taken back, checked to target PhotoEditorActivity and
     * handed to open.
     */
    private Intent launch(ArrayList<Uri> uris, String type, boolean useCutoutLib, String style) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditorConfig.EditorBuilder builder = new EditorConfig.EditorBuilder(caller);
        builder.setImageUris(uris);
        builder.setShowStyle(false);
        builder.setContainEraser(true);
        builder.setEditorStyle(style);
        builder.setEditorType(type);
        builder.setUseCutoutLib(useCutoutLib);
        builder.setShowSetting(false);
        builder.setNewMultiple(true);
        builder.build().launch();
        // getNextStartedActivity consumes the recorded intent; if the builder started nothing it
        // returns null and the next line fails with a NullPointerException.
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Creates, starts and resumes the editor with the intent, then requires the engine to report
     * at least one picture within 5000 ms, because decoding may end after setup returns; settle
     * then lets layout and the first draws run.
     */
    private PhotoEditorActivity open(Intent intent) {
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        assertTrue(Screens.idleUntil(() -> !editor.getEngine().getPictures().isEmpty(), 5000));
        settle();
        return editor;
    }

    /**
     * One 300 by 400 red picture with the white square, opened as type "single"; its 3:4 shape is
     * what the ratio test checks.
     */
    private PhotoEditorActivity single() throws IOException {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(picture("single.png", 300, 400, Color.RED));
        return open(launch(uris, "single"));
    }

    /**
     * Three 300 by 300 pictures, red, blue and green in that order, opened as a "poster"; the
     * colour found in each slot shows which picture landed where.
     */
    private PhotoEditorActivity poster() throws IOException {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(picture("a.png", 300, 300, Color.RED));
        uris.add(picture("b.png", 300, 300, Color.BLUE));
        uris.add(picture("c.png", 300, 300, Color.GREEN));
        return open(launch(uris, "poster"));
    }

    // Lets animations and posted work run.
    private static void settle() {
        // Five steps of 400 ms move the paused main looper's clock on by 2 s in total, running
        // every posted task and animation frame due at each step.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    // Layouts, the free layout tab, then its background: the free background panel.
    private static Fragment openFreeBackground(PhotoEditorActivity editor) {
        // Relies on the layouts panel offering free mode at position 2 of its top list, as
        // layoutPanelArrangesThePicturesAndFreeModeMakesThemLayers checks.
        tapMenu(editor, R.string.editor_menu_layout);
        Fragment layouts = editor.getCurrentFragment();
        tapItem(layouts.getView(), R.id.editor_layout_top, 2);
        // After this click the free background panel is the current fragment, so the fragment is
        // read again rather than reusing layouts.
        layouts.getView().findViewById(R.id.ll_layout_background).performClick();
        settle();
        return editor.getCurrentFragment();
    }

    // Taps the tool menu's entry with the given title.
    private static void tapMenu(PhotoEditorActivity editor, int title) {
        // Scrolls to each adapter position in turn because the RecyclerView only binds holders for
        // rows it has laid out; a row whose holder is still null after settling is skipped. Text
        // is compared with contentEquals because the item's text is a CharSequence, which may be
        // styled and not a String. If no row matches, the AssertionError names the title it looked
        // for.
        RecyclerView menu = editor.findViewById(R.id.editor_menu);
        String text = editor.getString(title);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder holder = menu.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                TextView item = holder.itemView.findViewById(R.id.text_view_menu);
                if (text.contentEquals(item.getText())) {
                    item.performClick();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu entry " + text);
    }

    // The colour of the saved-size picture at a point given in 0..1 of its width and height.
    private static int outputColor(PhotoEditorActivity editor, float x, float y) {
        // Renders the output with 400 passed to renderOutput, then maps x and y from 0..1 onto
        // pixel indices using width - 1 and height - 1, so 1.0 lands on the last pixel; for a
        // 300-wide output, x = 0.1 gives (int) 29.9 = column 29.
        Bitmap output = editor.renderOutput(400);
        return output.getPixel((int) (x * (output.getWidth() - 1)), (int) (y * (output.getHeight() - 1)));
    }

    /**
     * Sends all points as one gesture sharing one down time: the first is ACTION_DOWN, the last
     * ACTION_UP and any between ACTION_MOVE, with event times 16 ms apart. Two equal points make a
     * tap; a single point would send only ACTION_DOWN.
     */
    private static void drag(View view, float[][] points) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 16L, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            // Each obtained event is recycled once dispatched, since the view has finished with
            // it.
            event.recycle();
        }
    }


    // Taps the item at position of the RecyclerView with the given id inside root.
    private static void tapItem(View root, int listId, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would throw on itemView; scrolling and settling first gets the row bound.
        RecyclerView list = root.findViewById(listId);
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    @Test
    public void layoutPanelArrangesThePicturesAndFreeModeMakesThemLayers() throws IOException {
        PhotoEditorActivity editor = poster();
        tapMenu(editor, R.string.editor_menu_layout);
        Fragment panel = editor.getCurrentFragment();
        assertTrue(panel instanceof LayoutsFragment);
        Screens.save(editor.getWindow().getDecorView(), "editor-layouts");

        // The poster page lists the arrangements for three pictures; the second is three rows.
        tapItem(panel.getView(), R.id.editor_template_list, 1);
        // Slots are rectangles in 0..1 fractions of the canvas, so the middle of three equal rows
        // spans the full width and heights 1/3 to 2/3.
        List<RectF> slots = editor.getEngine().getSlots();
        assertEquals(new RectF(0, 1 / 3f, 1, 2 / 3f), slots.get(1));
        // Sampling x = 0.1 at heights 0.05, 0.5 and 0.95 hits the top, middle and bottom rows,
        // showing the pictures fill them in launch order.
        assertEquals(Color.RED, outputColor(editor, 0.1f, 0.05f));
        assertEquals(Color.BLUE, outputColor(editor, 0.1f, 0.5f));
        assertEquals(Color.GREEN, outputColor(editor, 0.1f, 0.95f));

        // The free mode (third icon) puts the pictures on the canvas as movable layers.
        tapItem(panel.getView(), R.id.editor_layout_top, 2);
        // Free mode empties the engine's slot list and hands each picture to the operate view as
        // its own layer, three here.
        assertEquals(EditorController.LayoutType.Free, editor.getLayoutTypeController());
        assertEquals(0, editor.getEngine().getSlots().size());
        assertEquals(3, editor.operateView.getElements().size());
        Screens.save(editor.getWindow().getDecorView(), "editor-layouts-free");

        // Back closes the panel, leaving no current fragment.
        editor.onBackPressed();
        settle();
        assertEquals(null, editor.getCurrentFragment());
    }

    @Test
    public void borderPanelChangesBordersRatioAndBackground() throws IOException {
        PhotoEditorActivity editor = poster();
        tapMenu(editor, R.string.editor_menu_border);
        Fragment panel = editor.getCurrentFragment();
        assertTrue(panel instanceof CollageEditFragment);
        Screens.save(editor.getWindow().getDecorView(), "editor-border");

        // The listener is called directly with fromUser true, as a user drag would report it; the
        // engine's outer width then equals the progress, 40.
        SeekBar outer = panel.getView().findViewById(R.id.editor_borderOuterSeekBar);
        shadowOf(outer).getOnSeekBarChangeListener().onProgressChanged(outer, 40, true);
        assertEquals(40, editor.getEngine().getBorder().getOuterWidth());
        // The wider outer border shows the white background at the picture's edge.
        assertEquals(Color.WHITE, outputColor(editor, 0.03f, 0.5f));

        // Ratio tab: 16:9.
        tapItem(panel.getView(), R.id.editor_collage_edit_recycler, 2);
        // Position 2 of the tab list opens the ratio list and position 8 of that list is 16:9; the
        // extra settle lets the editor view take its new size before that size is read.
        tapItem(panel.getView(), R.id.editor_collage_edit_radio_recycler, 8);
        settle();
        // The ratio is compared within 0.02 because view sizes are whole pixels; for example 1080
        // by 608 gives 1.776 against 1.778.
        assertEquals(16f / 9f, editor.editorView.getEditorWidth() / (float) editor.editorView.getEditorHeight(), 0.02f);

        // Background tab: the first preset colour, black.
        tapItem(panel.getView(), R.id.editor_collage_edit_recycler, 1);
        tapItem(panel.getView(), R.id.editor_background_colors, 0);
        // Both the engine's colour and the output's left edge change, the 40-wide outer border
        // from earlier still exposing the background at x = 0.01.
        assertEquals(Color.BLACK, editor.getEngine().getBackground().getColor());
        assertEquals(Color.BLACK, outputColor(editor, 0.01f, 0.5f));
        Screens.save(editor.getWindow().getDecorView(), "editor-border-black");

        // OK closes the panel and keeps its changes.
        panel.getView().findViewById(R.id.editor_collage_edit_ok).performClick();
        settle();
        assertEquals(null, editor.getCurrentFragment());
    }

    @Test
    public void stickerPanelAddsTheTappedSticker() throws IOException {
        PhotoEditorActivity editor = single();
        tapMenu(editor, R.string.editor_menu_sticker);
        Fragment panel = editor.getCurrentFragment();
        assertTrue(panel instanceof MultipleStickerFragment);

        tapItem(panel.getView(), R.id.editor_sticker_list, 0);
        // The sticker layer may appear after the tap returns, so the test waits up to 3000 ms for
        // exactly one element.
        assertTrue(Screens.idleUntil(() -> editor.operateView.getElements().size() == 1, 3000));
        settle();
        BaseElement sticker = editor.operateView.getElements().get(0);
        assertTrue(sticker instanceof StickerElement);
        // The element's name is the asset Uri of the first sticker in the list.
        assertEquals("file:///android_asset/editor_stickers/sticker_1.png", ((StickerElement) sticker).getName());
        Screens.save(editor.getWindow().getDecorView(), "editor-sticker");
        // The sticker (yellow circle) is in the saved picture, at the centre.
        int centre = outputColor(editor, 0.5f, 0.5f);
        // The centre of the output is the sticker's colour and not the white square under it, so
        // the sticker sits over the middle and is drawn into the saved picture.
        assertEquals(0xFFFFD54F, centre);
    }

    // Taps the copy handle of the selected element, drawn at its bottom-left corner.
    private static void tapCopyHandle(PhotoEditorActivity editor, BaseElement element) {
        // getMappedPoints gives the element's corners as x, y pairs after its transform; indices 4
        // and 5 are read as that handle's corner in view coordinates, and a down and up at one
        // point there is a tap.
        float[] corners = element.getMappedPoints();
        drag(editor.operateView, new float[][]{{corners[4], corners[5]}, {corners[4], corners[5]}});
        settle();
    }

    @Test
    public void copyHandleAddsAnOffsetLayerOfTheStickerOrText() throws IOException {
        PhotoEditorActivity editor = single();
        tapMenu(editor, R.string.editor_menu_sticker);
        tapItem(editor.getCurrentFragment().getView(), R.id.editor_sticker_list, 0);
        assertTrue(Screens.idleUntil(() -> editor.operateView.getElements().size() == 1, 3000));
        settle();
        StickerElement sticker = (StickerElement) editor.operateView.getElements().get(0);
        tapCopyHandle(editor, sticker);
        assertEquals(2, editor.operateView.getElements().size());
        StickerElement stickerCopy = (StickerElement) editor.operateView.getElements().get(1);
        // == compares references: the copy shares the original's Bitmap instance instead of
        // holding its own.
        assertTrue(stickerCopy.getBitmap() == sticker.getBitmap());
        assertEquals(sticker.getDisplayRect().width(), stickerCopy.getDisplayRect().width(), 1f);
        // Same width within 1 px but a different centre x, so the copy is offset from the
        // original.
        assertFalse(sticker.getDisplayRect().centerX() == stickerCopy.getDisplayRect().centerX());
        // Back closes the sticker panel so the text menu entry can be reached.
        editor.onBackPressed();
        settle();

        tapMenu(editor, R.string.editor_menu_text);
        // The latest dialog is the text entry dialog the text menu entry opened.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("Copy");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The label is the third element, after the sticker and its copy, so indices 2 and 3 rely
        // on elements being appended in creation order.
        TextLabel label = (TextLabel) editor.operateView.getElements().get(2);
        tapCopyHandle(editor, label);
        assertEquals(4, editor.operateView.getElements().size());
        TextLabel labelCopy = (TextLabel) editor.operateView.getElements().get(3);
        assertEquals("Copy", labelCopy.getText().toString());
        assertEquals(label.getTextColor(), labelCopy.getTextColor());
        assertEquals(label.getDisplayRect().width(), labelCopy.getDisplayRect().width(), 1f);
        // The text copy keeps the text, colour and width and is shifted to the right of the
        // original.
        assertTrue(labelCopy.getDisplayRect().left > label.getDisplayRect().left);
        Screens.save(editor.getWindow().getDecorView(), "editor-copy");
    }

    @Test
    public void textAddsALabelWithTheTypedText() throws IOException {
        ArrayList<Uri> uris = new ArrayList<>();
        // A plain blue picture without the white square, so any light pixels in the middle band
        // can only come from the text.
        uris.add(picture("plain.png", 300, 400, Color.BLUE, false));
        PhotoEditorActivity editor = open(launch(uris, "single"));
        tapMenu(editor, R.string.editor_menu_text);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        android.widget.EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("Hello");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(1, editor.operateView.getElements().size());
        TextLabel label = (TextLabel) editor.operateView.getElements().get(0);
        assertEquals("Hello", label.getText().toString());
        Screens.save(editor.getWindow().getDecorView(), "editor-text");
        // The white letters are in the saved picture's middle band, on the blue.
        Bitmap output = editor.renderOutput(400);
        // Counts pixels whose red channel exceeds 180 across the full width between 2/5 and 3/5 of
        // the height; blue has red 0, so only the white letters pass, and more than 50 means text
        // was drawn. A 400-high output scans rows 160 to 239.
        int light = 0;
        for (int x = 0; x < output.getWidth(); x++) {
            for (int y = output.getHeight() * 2 / 5; y < output.getHeight() * 3 / 5; y++) {
                if (Color.red(output.getPixel(x, y)) > 180) light++;
            }
        }
        assertTrue(light > 50);
    }

    /**
     * Depth-first search of the view tree that returns the first EditText met, or null when there
     * is none; a dialog without one makes the caller's setText throw.
     */
    private static android.widget.EditText findEditText(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void mosaicPanelPaintsBlocksIntoThePicture() throws IOException {
        PhotoEditorActivity editor = single();
        tapMenu(editor, R.string.editor_menu_mosaic);
        Fragment panel = editor.getCurrentFragment();
        assertTrue(panel instanceof CategoryMosaicFragment);
        // The layer view stops taking operations while the mosaic panel is open.
        assertFalse(editor.operateView.isCanOperate());
        // The brush turns on once the panel's mosaic styles are listed.
        assertTrue(Screens.idleUntil(() -> editor.getEngine().isBrushActive(), 5000));

        // A stroke across the white square's top edge mixes red and white into blocks.
        int w = editor.editorView.getWidth();
        int h = editor.editorView.getHeight();
        drag(editor.editorView, new float[][]{{w * 0.2f, h / 3f}, {w * 0.5f, h / 3f}, {w * 0.8f, h / 3f}});
        // The whole stroke, from down to up, produces one layer in the blur controller.
        assertEquals(1, editor.getBlurController().getLayers().size());
        Screens.save(editor.getWindow().getDecorView(), "editor-mosaic");

        panel.getView().findViewById(R.id.editor_mosaic_ok).performClick();
        settle();
        assertEquals(null, editor.getCurrentFragment());
        // OK records the brush work as one step in the transition controller and leaves the blocks
        // in the engine's picture bitmap.
        assertEquals(1, editor.getTransitionController().stepCount());
        Bitmap picture = editor.getEngine().getPictures().get(0);
        boolean changed = false;
        // Scans the row at a third of the picture's height and stops at the first pixel that is
        // neither pure red nor pure white; before the stroke the row held only those colours.
        for (int x = 0; x < picture.getWidth() && !changed; x++) {
            int c = picture.getPixel(x, picture.getHeight() / 3);
            changed = c != Color.RED && c != Color.WHITE;
        }
        assertTrue("mosaic blocks are painted into the picture", changed);
    }

    @Test
    public void aMosaicStyleOfTheCatalogueDownloadsAndPaints() throws Exception {
        // Starts the test server, sets the network state and gives WorkManager a fresh instance;
        // the finally block resets the support state even when an assertion fails.
        photoeditor.plus.nuts.StandInServer.start();
        photoeditor.plus.nuts.WorkTestSupport.goOnline(app, false);
        photoeditor.plus.nuts.WorkTestSupport.freshWorkManager(app);
        try {
            // The start-up catalogue sync stores the content server's two mosaic styles.
            startup.StartupTask.create(app, false).start();
            // Waits up to 20000 ms for the unique work named by the catalogue address before the
            // editor opens.
            photoeditor.plus.nuts.WorkTestSupport.awaitUnique(app, "https://storage-intl.example/photolib/config/shop.json", 20000);
            PhotoEditorActivity editor = single();
            tapMenu(editor, R.string.editor_menu_mosaic);
            View panel = editor.getCurrentFragment().getView();
            RecyclerView styles = panel.findViewById(R.id.editor_mosaic_recycler);
            // Five styles: the three built in plus the two the sync stored.
            assertTrue(Screens.idleUntil(() -> styles.getAdapter().getItemCount() == 5, 5000));

            // The first downloadable style (after the three built-in ones) downloads and stays
            // downloaded; picked again, the brush paints with it.
            tapItem(panel, R.id.editor_mosaic_recycler, 3);
            // The row's needDownload value reaching 2 is how the test sees that the download
            // finished for mosaic_1.png.
            assertTrue(Screens.idleUntil(() -> database.getDao().getLabelByName("mosaic_1.png").getNeedDownload() == 2, 20000));
            settle();
            // The panel rebuilds its style lists off the main thread after the download's write.
            Screens.idleUntil(() -> false, 1000);
            assertEquals(2, database.getDao().getLabelByName("mosaic_1.png").getNeedDownload());
            // The second tap on position 3 picks the now downloaded style for the brush.
            tapItem(panel, R.id.editor_mosaic_recycler, 3);
            int w = editor.editorView.getWidth();
            int h = editor.editorView.getHeight();
            // The stroke runs at a fifth of the height, above the white square, so only red lies
            // under it.
            drag(editor.editorView, new float[][]{{w * 0.2f, h * 0.2f}, {w * 0.5f, h * 0.2f}, {w * 0.8f, h * 0.2f}});
            Screens.save(editor.getWindow().getDecorView(), "editor-mosaic-downloaded");
            panel.findViewById(R.id.editor_mosaic_ok).performClick();
            settle();

            Bitmap picture = editor.getEngine().getPictures().get(0);
            int purple = 0;
            // Counts pixels in row height / 5 equal to the style's colour; more than a third of
            // the width must match, for a 300-wide picture more than 100.
            for (int x = 0; x < picture.getWidth(); x++) {
                if (picture.getPixel(x, picture.getHeight() / 5) == 0xFF8E24AA) purple++;
            }
            assertTrue("purple pixels: " + purple, purple > picture.getWidth() / 3);
        } finally {
            // Reset runs whether the test passes or fails, so the next test starts from clean
            // support state.
            photoeditor.plus.nuts.WorkTestSupport.reset();
        }
    }

    @Test
    public void cutoutWithTheLibraryAddsTheAiCutoutAsALayer() throws IOException, InterruptedException {
        PhotoEditorActivity editor = single();
        tapMenu(editor, R.string.editor_menu_cutout);
        // With the cutout library on, the menu entry shows the library's dialog fragment under the
        // tag "AiCutoutDialogFragment".
        com.fenvaro.aicutoutlib.AiCutout2DialogFragment dialog = (com.fenvaro.aicutoutlib.AiCutout2DialogFragment)
                editor.getSupportFragmentManager().findFragmentByTag("AiCutoutDialogFragment");
        assertNotNull(dialog);
        View save = dialog.getView().findViewById(com.fenvaro.aicutoutlib.R.id.ai_cutout_save);
        // The picture is cut out off the main thread; the dialog shows the cutout, and enables
        // Save, 100 ms after it is ready, so the main looper's clock has to move on meanwhile.
        for (int i = 0; i < 250 && !save.isEnabled(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(save.isEnabled());
        save.performClick();
        // The cutout layer may be added after the click returns, so the test waits up to 5000 ms.
        assertTrue(Screens.idleUntil(() -> editor.operateView.getElements().size() == 1, 5000));
        settle();

        StickerElement cutout = (StickerElement) editor.operateView.getElements().get(0);
        // The white square is the subject the segmenter keeps; the red around it is cut away.
        Bitmap kept = cutout.getBitmap();
        // Pixel (5, 5) lies in the red border, far from the square's middle third, and must be
        // fully transparent; the centre is the white square and stays opaque white.
        assertEquals(0, Color.alpha(kept.getPixel(5, 5)));
        assertEquals(Color.WHITE, kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2));
        // Saving dismisses the dialog.
        assertFalse(dialog.isAdded());
        Screens.save(editor.getWindow().getDecorView(), "editor-cutout-ai");
    }

    @Test
    public void handCutoutErasesAndAddsTheRestAsALayer() throws IOException {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(picture("hand.png", 300, 400, Color.RED));
        // With the cutout library off, the menu opens CutoutFragment instead of the library's
        // dialog.
        PhotoEditorActivity editor = open(launch(uris, "single", false));
        tapMenu(editor, R.string.editor_menu_cutout);
        com.fenvaro.lib.photos.editor.view.CutoutFragment cutout = (com.fenvaro.lib.photos.editor.view.CutoutFragment)
                editor.getSupportFragmentManager().findFragmentByTag("CutoutFragment");
        assertNotNull(cutout);
        settle();
        // The fragment shows its views in a dialog window, so they are found under that window's
        // decor view, not the activity's.
        View root = cutout.getDialog().getWindow().getDecorView();
        com.fenvaro.lib.photos.editor.widget.EditorCutoutView view = root.findViewById(R.id.editor_cutout_view);
        // The shapes load off the main thread, then the picture is handed to the view.
        assertTrue(Screens.idleUntil(view::isReady, 5000));

        // Manual mode keeps what the finger encircles: the left half of the picture.
        int w = view.getWidth();
        int h = view.getHeight();
        // Five points trace from the top-left corner to the middle of the top edge, down to the
        // middle of the bottom edge, back to the bottom-left and closing at the start, enclosing
        // the left half of the view.
        drag(view, new float[][]{{0, 0}, {w / 2f, 0}, {w / 2f, h}, {0, h}, {0, 0}});
        Screens.saveAllWindows("editor-cutout-hand");
        root.findViewById(R.id.editor_cutout_ok).performClick();
        assertTrue(Screens.idleUntil(() -> editor.operateView.getElements().size() == 1, 5000));
        settle();

        StickerElement layer = (StickerElement) editor.operateView.getElements().get(0);
        Bitmap kept = layer.getBitmap();
        // Keeping the left half of a 300 by 400 picture leaves a 150 by 400 layer; the delta of 3
        // allows for rounding between view and picture coordinates.
        assertEquals(150, kept.getWidth(), 3);
        assertEquals(400, kept.getHeight(), 3);
        // OK removes the cutout fragment once the layer is added.
        assertFalse(cutout.isAdded());
    }

    @Test
    public void handCutoutShapeTitlesChooseTheirShapes() throws IOException {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(picture("shape.png", 300, 400, Color.RED));
        PhotoEditorActivity editor = open(launch(uris, "single", false));
        tapMenu(editor, R.string.editor_menu_cutout);
        com.fenvaro.lib.photos.editor.view.CutoutFragment cutout = (com.fenvaro.lib.photos.editor.view.CutoutFragment)
                editor.getSupportFragmentManager().findFragmentByTag("CutoutFragment");
        View root = cutout.getDialog().getWindow().getDecorView();
        com.fenvaro.lib.photos.editor.widget.EditorCutoutView view = root.findViewById(R.id.editor_cutout_view);
        assertTrue(Screens.idleUntil(view::isReady, 5000));
        // The shape button switches the cutout view from manual mode to the shape lists.
        root.findViewById(R.id.editor_cutout_shape).performClick();
        settle();

        // One title per shape group (basic, animals, plants, letters, vehicles, fruit).
        RecyclerView titles = root.findViewById(R.id.editor_cutout_recycler_title);
        // One title per shape group, six in all.
        assertEquals(6, titles.getAdapter().getItemCount());
        RecyclerView shapes = root.findViewById(R.id.editor_cutout_recycler);
        // All groups' shapes sit in one list of 19 rows.
        assertEquals(19, shapes.getAdapter().getItemCount());
        // Going back to the animals from the plants shows the animals' first shape first.
        tapItem(root, R.id.editor_cutout_recycler_title, 2);
        tapItem(root, R.id.editor_cutout_recycler_title, 1);
        assertEquals(4, ((androidx.recyclerview.widget.LinearLayoutManager) shapes.getLayoutManager()).findFirstVisibleItemPosition());
        Screens.saveAllWindows("editor-cutout-shapes");

        // That shape (a fish, wider than high) cuts the picture out as a layer.
        tapItem(root, R.id.editor_cutout_recycler, 4);
        root.findViewById(R.id.editor_cutout_ok).performClick();
        assertTrue(Screens.idleUntil(() -> editor.operateView.getElements().size() == 1, 5000));
        Bitmap kept = ((StickerElement) editor.operateView.getElements().get(0)).getBitmap();
        // Width above 1.3 times height shows the shape's aspect reached the layer, and the message
        // gives the size on failure; corner pixel (1, 1) lies outside the shape and must be
        // transparent.
        assertTrue(kept.getWidth() + "x" + kept.getHeight(), kept.getWidth() > kept.getHeight() * 1.3f);
        assertEquals(0, Color.alpha(kept.getPixel(1, 1)));
    }

    @Test
    public void freeBackgroundPanelColoursTheBackground() throws IOException {
        PhotoEditorActivity editor = poster();
        Fragment panel = openFreeBackground(editor);
        assertTrue(panel instanceof com.fenvaro.lib.photos.editor.view.MultipleFreeBackgroundFragment);

        panel.getView().findViewById(R.id.editor_free_color).performClick();
        // Position 7 of the colour list gives the colour parsed below, and the background switches
        // to showing a colour.
        tapItem(panel.getView(), R.id.editor_free_color_recycler, 7);
        assertEquals(Color.parseColor("#FF1E88E5"), editor.getEngine().getBackground().getColor());
        assertTrue(editor.getEngine().getBackground().isShowColor());
        Screens.save(editor.getWindow().getDecorView(), "editor-free-background");

        // OK closes the panel and the chosen colour stays on the engine.
        panel.getView().findViewById(R.id.editor_freeOk).performClick();
        settle();
        assertEquals(null, editor.getCurrentFragment());
        assertEquals(Color.parseColor("#FF1E88E5"), editor.getEngine().getBackground().getColor());
    }

    @Test
    public void aPictureChosenAfterAColourBecomesTheFreeBackground() throws IOException {
        PhotoEditorActivity editor = poster();
        Fragment panel = openFreeBackground(editor);
        panel.getView().findViewById(R.id.editor_free_color).performClick();
        tapItem(panel.getView(), R.id.editor_free_color_recycler, 7);
        assertTrue(editor.getEngine().getBackground().isShowColor());

        // The custom picture entry opens the gallery; it answers with a yellow picture.
        panel.getView().findViewById(R.id.editor_free_custom).performClick();
        // The gallery start is recorded, not run; receiveResult answers the editor as the gallery
        // would, with the picked Uri list under "key-select-uris".
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(picture("yellow.png", 200, 200, Color.YELLOW, false));
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("key-select-uris", picked));
        // Around the free pictures the saved picture shows the yellow background.
        assertTrue(Screens.idleUntil(() -> colourShare(editor, Color.YELLOW) > 0.1f, 5000));
        // Choosing a picture turns off the colour display set a moment before.
        assertFalse(editor.getEngine().getBackground().isShowColor());
        Screens.save(editor.getWindow().getDecorView(), "editor-free-background-picture");
    }

    // The share of the saved picture's pixels (every fourth in each direction) of the given colour.
    private static float colourShare(PhotoEditorActivity editor, int colour) {
        // Samples every fourth column and row, with all counted in the inner loop's update, so a
        // 400 by 400 output gives 100 by 100 = 10000 samples; a zero-sized output leaves all at 0
        // and returns NaN, which fails any greater-than check.
        Bitmap output = editor.renderOutput(400);
        int found = 0;
        int all = 0;
        for (int x = 0; x < output.getWidth(); x += 4) {
            for (int y = 0; y < output.getHeight(); y += 4, all++) {
                if (output.getPixel(x, y) == colour) found++;
            }
        }
        return found / (float) all;
    }

    @Test
    public void aSplicingPickedInTheShopIsLaidOutInTheLayoutsPanel() throws Exception {
        List<entity.Template> covers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three covers in group splicingCollage3 at positions 0 to 2, each with a local path
            // that the shop's answer can point back to.
            entity.Template cover = new entity.Template(300 + i, "splicing_cover", "splicing_3_" + i);
            cover.setGroupName("splicingCollage3");
            cover.setPosition(i);
            cover.setLocalPath("/covers/splicing_3_" + i + ".webp");
            cover.setNeedDownload(2);
            cover.setDownloadState(2);
            covers.add(cover);
        }
        // The rows go in before the editor opens so the layouts panel finds them when it fills its
        // lists.
        database.getDao().insertTemplates(covers);
        PhotoEditorActivity editor = poster();
        tapMenu(editor, R.string.editor_menu_layout);
        Fragment panel = editor.getCurrentFragment();
        // Position 3 of the top list is the splicing tab; its centre list fills from the database,
        // so the test waits for the three covers.
        tapItem(panel.getView(), R.id.editor_layout_top, 3);
        RecyclerView list = panel.getView().findViewById(R.id.editor_layout_center);
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getItemCount() == 3, 5000));

        // The shop button starts SplicingShopActivity for a result; the test builds that activity
        // itself from the recorded intent.
        panel.getView().findViewById(R.id.ll_layout_shop).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult toShop = shadowOf(editor).getNextStartedActivityForResult();
        com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity shop = Robolectric.buildActivity(
                com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity.class, toShop.intent).setup().get();
        RecyclerView grid = shop.findViewById(R.id.shop_cover_list);
        assertTrue(Screens.idleUntil(() -> grid.getAdapter().getItemCount() == 3, 5000));
        settle();
        // row(grid, 2) is the third cover's view; clicking it starts the detail screen for a
        // result.
        photoeditor.plus.nuts.ShopTestSupport.row(grid, 2).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult toDetail = shadowOf(shop).getNextStartedActivityForResult();
        // The detail screen answers with the used splicing's local path.
        shadowOf(shop).receiveResult(toDetail.intent, Activity.RESULT_OK,
                new Intent().putExtra("key_local_path", "/covers/splicing_3_2.webp"));
        // The detail result finishes the shop, and its result code and intent are passed on to the
        // editor as the system would.
        assertTrue(shop.isFinishing());
        shadowOf(editor).receiveResult(toShop.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        settle();

        assertEquals(EditorController.LayoutType.Splicing, editor.getLayoutTypeController());
        // Copied because later taps may change the engine's list in place.
        List<RectF> picked = new ArrayList<>(editor.getEngine().getSlots());
        assertEquals(3, picked.size());
        Screens.save(editor.getWindow().getDecorView(), "editor-splicing-from-shop");
        // The same layout as tapping the third splicing in the panel, not the first one's.
        tapItem(panel.getView(), R.id.editor_layout_center, 0);
        assertFalse(picked.equals(editor.getEngine().getSlots()));
        tapItem(panel.getView(), R.id.editor_layout_center, 2);
        assertEquals(picked, editor.getEngine().getSlots());
    }

    @Test
    public void customColourDialogShowsBothButtonsAndOkAppliesTheColour() throws IOException {
        PhotoEditorActivity editor = poster();
        Fragment panel = openFreeBackground(editor);
        panel.getView().findViewById(R.id.editor_free_color).performClick();
        panel.getView().findViewById(R.id.editor_free_custom_color).performClick();
        settle();

        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof com.fenvaro.lib.photos.editor.view.CustomColorDialog);
        Screens.saveAllWindows("editor-custom-color");
        // Both buttons must be laid out with non-zero width and keep their text on one line.
        for (int id : new int[]{R.id.editor_custom_color_clear, R.id.editor_custom_color_ok}) {
            TextView button = dialog.findViewById(id);
            assertTrue(button.getWidth() > 0);
            assertEquals(1, button.getLineCount());
        }
        ((SeekBar) dialog.findViewById(R.id.editor_custom_color_hue)).setProgress(120);
        ((SeekBar) dialog.findViewById(R.id.editor_custom_color_saturation)).setProgress(100);
        ((SeekBar) dialog.findViewById(R.id.editor_custom_color_brightness)).setProgress(100);
        // With hue at 120 and the other two bars at 100, OK must give pure green, HSV (120, 1, 1),
        // with colour display on.
        dialog.findViewById(R.id.editor_custom_color_ok).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(Color.GREEN, editor.getEngine().getBackground().getColor());
        assertTrue(editor.getEngine().getBackground().isShowColor());
    }

    @Test
    public void saveWritesThePictureInTheChosenFormatQualityAndSize() throws IOException {
        File folder = new File(app.getCacheDir(), "saved");
        // Points saving at a cache subfolder as PNG at quality 100 with a longest side of 800;
        // commit writes synchronously, so the editor sees the values when it saves.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("save_path", folder.getAbsolutePath())
                .putString("save_image_format", "PNG")
                .putInt("save_image_quality", 100)
                .putInt("save_image_size", 800)
                .commit();
        PhotoEditorActivity editor = poster();
        editor.findViewById(R.id.editor_save).performClick();

        // The click saves synchronously enough that the file is known right after it.
        File saved = editor.getSavedFile();
        assertNotNull(saved);
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.getName().endsWith(".png"));
        Bitmap picture;
        try (java.io.FileInputStream in = new java.io.FileInputStream(saved)) {
            picture = BitmapFactory.decodeStream(in);
        }
        // The longer side equals the size setting, 800, whatever the output's orientation.
        assertEquals(800, Math.max(picture.getWidth(), picture.getHeight()));
        // At 800 pixels, (80, 80) lies a tenth in, inside the first, red picture and clear of its
        // white square.
        assertEquals(Color.RED, picture.getPixel(80, 80));
        // Saving finishes the editor with RESULT_OK and the file's absolute path under
        // "key-save-path".
        assertTrue(editor.isFinishing());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(saved.getAbsolutePath(), result.getStringExtra("key-save-path"));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // JPEG writes a .jpg, smaller at quality 30 than at 100.
        File best = saveAs("JPEG", 100);
        File low = saveAs("JPEG", 30);
        assertTrue(low.getName().endsWith(".jpg"));
        // A JPEG file begins with the bytes FF D8, so the first two bytes check the format and not
        // just the extension.
        byte[] head = new byte[2];
        try (java.io.FileInputStream in = new java.io.FileInputStream(low)) {
            assertEquals(2, in.read(head));
        }
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        // Quality 30 must give a smaller file than 100; the message shows both lengths on failure.
        assertTrue(low.length() + " vs " + best.length(), low.length() < best.length());
    }

    /**
     * Changes only format and quality, keeping the folder and size from the earlier commit, then
     * opens a new poster editor and saves.
     */
    private File saveAs(String format, int quality) throws IOException {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("save_image_format", format)
                .putInt("save_image_quality", quality)
                .commit();
        PhotoEditorActivity editor = poster();
        editor.findViewById(R.id.editor_save).performClick();
        return editor.getSavedFile();
    }

    @Test
    public void splicingStacksThePicturesInTheChosenLayout() throws Exception {
        // The shop's splicing covers for three pictures, as its catalogue sync stores them.
        List<entity.Template> covers = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two covers, ids 100 and 101, in group splicingCollage3 at positions 0 and 1, without
            // local paths.
            entity.Template cover = new entity.Template(100 + i, "splicing_cover", "splicing_3_" + i);
            cover.setGroupName("splicingCollage3");
            cover.setPosition(i);
            covers.add(cover);
        }
        database.getDao().insertTemplates(covers);

        PhotoEditorActivity editor = poster();
        tapMenu(editor, R.string.editor_menu_layout);
        Fragment panel = editor.getCurrentFragment();
        tapItem(panel.getView(), R.id.editor_layout_top, 3);
        RecyclerView list = panel.getView().findViewById(R.id.editor_layout_center);
        // The centre list fills from the database, so the test waits for both covers before
        // tapping the second.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getItemCount() == 2, 5000));
        tapItem(panel.getView(), R.id.editor_layout_center, 1);
        settle();

        assertEquals(EditorController.LayoutType.Splicing, editor.getLayoutTypeController());
        List<RectF> slots = editor.getEngine().getSlots();
        assertEquals(3, slots.size());
        // The second variant stacks the pictures with gaps, one under the other, the long
        // picture taller than wide.
        assertTrue(slots.get(0).bottom < slots.get(1).top);
        assertTrue(slots.get(1).bottom < slots.get(2).top);
        assertTrue(editor.editorView.getEditorHeight() > editor.editorView.getEditorWidth());
        // The middle sample at half the height lands in the second, blue picture.
        assertEquals(Color.BLUE, outputColor(editor, 0.1f, 0.5f));
        Screens.save(editor.getWindow().getDecorView(), "editor-splicing");
    }

    @Test
    public void whiteStyleShowsTheLightEditor() throws IOException {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(picture("white.png", 300, 400, Color.RED));
        PhotoEditorActivity editor = open(launch(uris, "single", true, "white"));
        // The "white" style gives the WHITE background mode and a plain white ColorDrawable on the
        // root; the cast fails if the root's background is another drawable type.
        assertEquals(EditorController.BackgroundMode.WHITE, editor.getBackgroundMode());
        View root = editor.findViewById(R.id.editor_root);
        assertEquals(Color.WHITE, ((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor());
        // Opens the mosaic panel in the white style for the screenshot.
        tapMenu(editor, R.string.editor_menu_mosaic);
        Screens.save(editor.getWindow().getDecorView(), "editor-white-mosaic");
    }

    @Test
    public void aSplicingFromTheShopOpensInTheCoversLayout() throws Exception {
        List<entity.Template> covers = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            entity.Template cover = new entity.Template(200 + i, "splicing_cover", "splicing_2_" + i);
            cover.setGroupName("splicingCollage2");
            cover.setPosition(i);
            cover.setLocalPath("/covers/splicing_2_" + i + ".webp");
            cover.setNeedDownload(2);
            covers.add(cover);
        }
        database.getDao().insertTemplates(covers);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(picture("s1.png", 300, 300, Color.RED));
        uris.add(picture("s2.png", 300, 300, Color.BLUE));
        // A plain activity acts as the calling screen.
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        // What PhotoEditorLauncher.handleEditorResult sends for the third cover.
        EditorConfig.EditorBuilder builder = new EditorConfig.EditorBuilder(shop);
        builder.setImageUris(uris);
        builder.setEditorType("splicing");
        builder.setEditorStyle("default");
        // With a request code set, the launch is recorded as a start for result, which is why the
        // intent comes from getNextStartedActivityForResult; position 2 and the path pick the
        // third cover.
        builder.setRequestCode(0x11);
        builder.setSelectPosition(2);
        builder.setSelectPath("/covers/splicing_2_2.webp");
        builder.build().launch();
        PhotoEditorActivity editor = open(shadowOf(shop).getNextStartedActivityForResult().intent);

        // Waits until the editor shows the layouts panel in splicing mode with two slots, the
        // first ending at or above the second's top.
        assertTrue(Screens.idleUntil(() -> editor.getCurrentFragment() instanceof LayoutsFragment
                && editor.getLayoutTypeController() == EditorController.LayoutType.Splicing
                && editor.getEngine().getSlots().size() == 2
                && editor.getEngine().getSlots().get(0).bottom <= editor.getEngine().getSlots().get(1).top, 5000));
        // The third splicing layout: slots 4:3 (height 0.75 of their width) with margins.
        RectF first = editor.getEngine().getSlots().get(0);
        // A left edge above zero shows the slot is inset by a margin.
        assertTrue(first.left > 0);
        Screens.save(editor.getWindow().getDecorView(), "editor-splicing-shop");
    }

    @Test
    public void singleShowsThePictureInItsRatio() throws IOException {
        PhotoEditorActivity editor = single();
        Screens.save(editor.getWindow().getDecorView(), "editor-single");

        // A 300 by 400 picture gives 0.75 width over height.
        assertEquals(3f / 4f, editor.editorView.getEditorWidth() / (float) editor.editorView.getEditorHeight(), 0.02f);
        // The corner sample is red and the centre sample falls on the white square, so the picture
        // is shown whole and uncropped.
        assertEquals(Color.RED, outputColor(editor, 0.1f, 0.1f));
        assertEquals(Color.WHITE, outputColor(editor, 0.5f, 0.5f));
        // A single picture gets no layout or border tools.
        RecyclerView menu = editor.findViewById(R.id.editor_menu);
        // Four menu entries for one picture.
        assertEquals(4, menu.getAdapter().getItemCount());
    }

    @Test
    public void theEditorViewCanLeaveItsWindowTwice() throws IOException {
        PhotoEditorActivity editor = single();
        // The layout takes the editor view out, puts it back, then takes it out again.
        android.view.ViewGroup parent = (android.view.ViewGroup) editor.editorView.getParent();
        // Putting the view back at the same index with the same layout params keeps it in place,
        // so only its detach and attach paths are exercised.
        int index = parent.indexOfChild(editor.editorView);
        android.view.ViewGroup.LayoutParams params = editor.editorView.getLayoutParams();
        parent.removeView(editor.editorView);
        parent.addView(editor.editorView, index, params);
        settle();
        // After being put back and settled the view is attached again, and the second removal
        // detaches it once more without error.
        assertTrue(editor.editorView.isAttachedToWindow());
        parent.removeView(editor.editorView);
        assertFalse(editor.editorView.isAttachedToWindow());
    }

    @Test
    public void posterShowsEveryPictureInTheGrid() throws IOException {
        PhotoEditorActivity editor = poster();
        Screens.save(editor.getWindow().getDecorView(), "editor-poster");

        // Three slots for three pictures; the samples put the first picture top-left, the second
        // top-right and the third bottom-left.
        assertEquals(3, editor.getEngine().getSlots().size());
        assertEquals(Color.RED, outputColor(editor, 0.1f, 0.1f));
        assertEquals(Color.BLUE, outputColor(editor, 0.9f, 0.1f));
        assertEquals(Color.GREEN, outputColor(editor, 0.1f, 0.9f));
    }
}
