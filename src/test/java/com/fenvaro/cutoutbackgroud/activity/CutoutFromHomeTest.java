/*
 * Drives Robolectric through each home-to-editor path and checks the pixels, state and saved
 * output that come out the other end. Every test starts from the 200 x 200 photo that setUp
 * writes. The test either opens the AI cutout screen from it or goes through a shop detail page,
 * then uses saveToEditor to reach the cutout editor. Waits go through idleUntil, which polls a
 * condition while the looper runs, so assertions only follow once the asynchronous cut, load or
 * save has landed. Screens.save and saveAllWindows only record screenshots; they assert nothing.
 */
package com.fenvaro.cutoutbackgroud.activity;

import static com.fenvaro.cutoutbackgroud.activity.CutoutEditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.aicutoutlib.AiCutout2DialogFragment;
import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;
import com.fenvaro.aicutoutlib.view.AiCutout2View;
import com.fenvaro.cutoutbackgroud.R;
import com.fenvaro.cutoutbackgroud.fragment.CutoutBackgroundSheetFragment;
import com.fenvaro.cutoutbackgroud.view.BackgroundColorPickerView;
import com.fenvaro.cutoutbackgroud.view.CutoutCanvasView;
import com.fenvaro.photoeditor.activity.AiCutoutBackgroundActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import app.sticker.TextLabel;
import data.viewmodel.DataDao;
import entity.ImageItem2;
import entity.VideoItem2;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestSupport;

/**
 * Home's Cutouts on a photo made here, through the AI cutout screen into the cutout editor (or the
 * shop's apply of a background into the same path): undo and redo on the cutout screen, the shop's
 * background in the editor, the stencil's blur bar, the text panel's custom colour and the save's
 * format, quality and size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutFromHomeTest {
    /**
     * The application context; it is also the context for shop setup, preferences and the cache
     * directory that the fake MediaStore writes to.
     */
    private Application app;
    /**
     * The source photo written fresh for each test, so one test's edits never reach another test.
     */
    private File photo;

    /**
     * Binds the processing service before writing the photo, so the cutout screen can process the
     * image as soon as a test opens it.
     */
    @Before
    public void setUp() throws IOException {
        app = ApplicationProvider.getApplicationContext();
        bindProcessingService();
        photo = writePhoto("photo.png");
    }

    // The alpha at (x, y) of the 200 x 200 photo, whatever size it was decoded at.
    private static int alphaAt(Bitmap bitmap, int x, int y) {
        // Scales 200-photo coordinates to the decoded size, so checks still hold if the bitmap was
        // downsampled; for example, at 100 x 100 the point (45, 45) reads pixel (22, 22) through
        // integer division.
        return Color.alpha(bitmap.getPixel(x * bitmap.getWidth() / 200, y * bitmap.getHeight() / 200));
    }

    /**
     * Waits until the editor has created its background sheet and that sheet has a view, since the
     * sheet is added asynchronously and reading its views earlier would give null.
     */
    private static CutoutBackgroundSheetFragment openedSheet(AiCutoutBackgroundActivity editor) {
        assertTrue(idleUntil(() -> editor.getBackgroundSheet() != null && editor.getBackgroundSheet().getView() != null));
        return editor.getBackgroundSheet();
    }

    @Test
    public void undoAndRedoStepTheCutoutBackAndForth() throws IOException {
        // The cutout view lives in the dialog fragment hosted in fl_ai_cutout, so its result
        // bitmap is read from there rather than from the activity.
        AiCutoutLibraryActivity screen = cutoutScreenFromHome(photo);
        AiCutout2DialogFragment fragment = (AiCutout2DialogFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.fl_ai_cutout);
        AiCutout2View view = fragment.getAiCutoutView();
        View undo = screen.findViewById(R.id.ai_cutout_undo);
        View redo = screen.findViewById(R.id.ai_cutout_redo);
        // With no cut made yet, both history buttons start disabled.
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // The circle cuts the square's corners away.
        screen.findViewById(R.id.ai_cutout_tool_shape).performClick();
        RecyclerView shapes = screen.findViewById(R.id.ai_cutout_shapes);
        // Item 0 of the shape list is the shape applied here; the test expects it to clear (45,
        // 45) while keeping the centre (100, 100) opaque.
        clickItem(shapes, 0);
        // The cut runs asynchronously, so the test polls until the pixel turns transparent and
        // only then checks the history buttons.
        assertTrue(idleUntil(() -> alphaAt(view.getResultBitmap(), 45, 45) == 0));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // Undo is synchronous: the pixel is opaque again right after the click, the only step
        // becomes redoable, and nothing is left to undo.
        undo.performClick();
        assertEquals(255, alphaAt(view.getResultBitmap(), 45, 45));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        Screens.save(fragment.getView(), "ai-cutout-undo");

        redo.performClick();
        assertEquals(0, alphaAt(view.getResultBitmap(), 45, 45));
        assertEquals(255, alphaAt(view.getResultBitmap(), 100, 100));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // A new cut after an undo drops what could have been redone.
        undo.performClick();
        // Re-applying the shape after an undo pushes a new step, and the earlier redo entry must
        // be discarded, so redo ends up disabled.
        clickItem(shapes, 0);
        assertTrue(idleUntil(() -> alphaAt(view.getResultBitmap(), 45, 45) == 0));
        assertFalse(redo.isEnabled());
        // Only the new cut is in the history, so one undo empties it and disables undo again.
        undo.performClick();
        assertEquals(255, alphaAt(view.getResultBitmap(), 45, 45));
        assertFalse(undo.isEnabled());
    }

    @Test
    public void theShopsApplyShowsTheChosenBackgroundInTheEditor() throws IOException {
        // Seeds the shop database with one background that is already downloaded (state 2, a local
        // blue picture) and one stencil that still needs downloading, so the detail page can offer
        // "use" without a download.
        DataDao dao = ShopTestSupport.setUp(app).getDao();
        ImageItem2 background = new ImageItem2(1, "cutout_background", "flare1");
        background.setGroupName("Flare");
        background.setCategory("Lens Flare");
        background.setLocalPath(ShopTestSupport.picture(app, "flare1", Color.BLUE));
        background.setDownloaded(true);
        background.setDownloadState(2);
        dao.insertProject(background);
        VideoItem2 stencil = new VideoItem2(2, "cutout_stencil", "cinema1");
        stencil.setCategory("Cinema");
        stencil.setNeedDownload(1);
        dao.insertPlaylists(Collections.singletonList(stencil));

        // The downloaded background's detail page: "use" picks the photo to cut out.
        Intent intent = new Intent(app, ShopDetailActivity.class)
                .putExtra("shopDetailRequestCode", 7)
                .putExtra("shopDetailFileName", "flare1")
                .putExtra("key_background_type", 1)
                .putExtra("key_shop_style_type", "default");
        // The detail page loads its item asynchronously, so the test waits for the use button to
        // show before clicking it.
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        assertTrue(idleUntil(() -> detail.findViewById(R.id.bg_detail_use).getVisibility() == View.VISIBLE));
        detail.findViewById(R.id.bg_detail_use).performClick();
        // Answers the photo picker that "use" started with the test photo's path under
        // key-select-paths, the same extra the shop reads a picked photo from.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "key-select-paths", new ArrayList<>(Collections.singletonList(photo.getPath()))));

        // The detail page then starts the cutout screen with the picked photo; saving the cut from
        // there opens the editor with the shop's background applied.
        AiCutoutBackgroundActivity editor = saveToEditor(openCutoutScreen(shadowOf(detail).getNextStartedActivity()));
        CutoutCanvasView canvas = canvas(editor);
        assertTrue(idleUntil(() -> canvas.getPicture() != null));
        // The background picture was filled with Color.BLUE, so any inner pixel such as (80, 80)
        // shows it is the chosen background that is drawn.
        assertEquals(Color.BLUE, canvas.getPicture().getPixel(80, 80));
        // With this background applied, the editor is expected to use a 9:16 frame.
        assertEquals(9f / 16, canvas.getRatio(), 0.001f);
        Screens.saveAllWindows("cutout-editor-shop-background");
    }

    @Test
    public void aStencilShowsTheBlurBarAndTheBarBlursIt() throws IOException {
        AiCutoutBackgroundActivity editor = saveToEditor(cutoutScreenFromHome(photo));
        CutoutBackgroundSheetFragment sheet = openedSheet(editor);
        SeekBar blurBar = sheet.getView().findViewById(R.id.blur_seek_bar);
        // The blur bar stays hidden until a stencil is chosen.
        assertEquals(View.GONE, blurBar.getVisibility());
        RecyclerView groups = sheet.getView().findViewById(R.id.background_list);
        assertTrue(idleUntil(() -> groups.findViewHolderForAdapterPosition(0) != null));
        // Adapter position 0 of the group list is a header row holding its own horizontal list of
        // items.
        RecyclerView header = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_background);

        // The header's second item is the stencil: the photo behind the cutout.
        clickItem(header, 1);
        CutoutCanvasView canvas = canvas(editor);
        assertNotNull(canvas.getPicture());
        assertEquals(View.VISIBLE, blurBar.getVisibility());
        // A 400-pixel render before blurring, used below as the baseline that the blurred render
        // must differ from.
        Bitmap sharp = canvas.render(400);

        // setProgress from code does not fire the SeekBar's touch callbacks, so the sheet's
        // onStopTrackingTouch is called directly to commit the value, as a finished drag would.
        blurBar.setProgress(30);
        sheet.onStopTrackingTouch(blurBar);
        assertEquals(30, canvas.getBlur());
        // The blur must change the rendered pixels, not just the stored value.
        assertFalse(sharp.sameAs(canvas.render(400)));
        Screens.saveAllWindows("cutout-editor-stencil-blur");
    }

    // Picks the colour at a point of the open colour popup's picker.
    private static int pickColour(PopupWindow popup, float x, float y) {
        BackgroundColorPickerView picker = popup.getContentView().findViewById(R.id.color_popup_picker);
        // In Robolectric the popup's picker may never be laid out, so it gets a 400 x 400 layout
        // by hand; otherwise the fractions below would map to (0, 0).
        if (picker.getWidth() == 0) {
            picker.layout(0, 0, 400, 400);
        }
        // The x and y arguments are fractions of the picker's size, so (0.8, 0.3) touches (320,
        // 120) on a 400 x 400 picker; one ACTION_DOWN is enough to select a colour.
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                x * picker.getWidth(), y * picker.getHeight(), 0));
        return picker.getColor();
    }

    @Test
    public void aConfirmedCustomTextColourStaysAndACancelledOneGoes() throws IOException {
        AiCutoutBackgroundActivity editor = saveToEditor(cutoutScreenFromHome(photo));
        clickTool(editor, TOOL_TEXT);
        // The text tool adds a label and selects it, and that label is the one whose colour the
        // style panel edits.
        TextLabel label = (TextLabel) canvas(editor).getSelected();
        editor.findViewById(R.id.bg_text_style).performClick();

        editor.findViewById(R.id.bg_text_style_custom_color).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Picking previews at once: the label takes the colour before the popup is confirmed.
        int picked = pickColour(popup, 0.8f, 0.3f);
        assertEquals(picked, label.getTextColor());
        popup.getContentView().findViewById(R.id.color_popup_confirm).performClick();
        assertFalse(popup.isShowing());
        // After confirm, the popup is closed and the picked colour stays on the label.
        assertEquals(picked, label.getTextColor());

        editor.findViewById(R.id.bg_text_style_custom_color).performClick();
        popup = shadowOf(app).getLatestPopupWindow();
        // A second pick previews on the label as well.
        int other = pickColour(popup, 0.3f, 0.9f);
        assertEquals(other, label.getTextColor());
        popup.getContentView().findViewById(R.id.color_popup_cancel).performClick();
        // Cancel restores the last confirmed colour, not the label's colour from before the first
        // popup.
        assertEquals(picked, label.getTextColor());
    }

    @Test
    public void saveWritesTheFormatQualityAndSizeOfTheSettings() throws IOException {
        // Uses commit rather than apply so the settings are on disk before the editor reads them:
        // JPEG at quality 30 with 1080 as the longest side.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("save_image_format", "JPEG")
                .putInt("save_image_quality", 30)
                .putInt("save_image_size", 1080)
                .commit();
        // Registers the fake under MediaStore's authority, so the save's inserts, writes and
        // updates go to FakeMediaProvider and its static rows.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        AiCutoutBackgroundActivity editor = saveToEditor(cutoutScreenFromHome(photo));
        editor.findViewById(R.id.cutout_editor_save).performClick();
        // The first insert gets id 1; the save counts as finished only once IS_PENDING has been
        // updated to 0, after the file is written.
        assertTrue(idleUntil(() -> FakeMediaProvider.rows.containsKey(1L)
                && Integer.valueOf(0).equals(FakeMediaProvider.rows.get(1L).getAsInteger(MediaStore.Images.Media.IS_PENDING))));
        ContentValues row = FakeMediaProvider.rows.get(1L);
        assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        String name = row.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
        assertTrue(name, name.startsWith("Cutout_") && name.endsWith(".jpg"));
        // The fake keeps each image at cache/media/<display name>, so the saved file is read back
        // from there.
        File saved = new File(app.getCacheDir(), "media/" + name);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The longest side equals the size setting; the aspect ratio below must match the editor's
        // frame within 0.01.
        assertEquals(1080, Math.max(picture.getWidth(), picture.getHeight()));
        assertEquals(canvas(editor).getFrame().width() / canvas(editor).getFrame().height(),
                (float) picture.getWidth() / picture.getHeight(), 0.01f);
        // The JPEG's first quantisation table: quality 100 makes every step 1.
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // Scans for the first FF DB marker, which starts a JPEG quantisation table segment.
        int table = 0;
        while (!((bytes[table] & 0xFF) == 0xFF && (bytes[table + 1] & 0xFF) == 0xDB)) {
            table++;
        }
        // Offset 5 skips the marker (2 bytes), the length (2) and the precision/table-id byte (1),
        // landing on the table's first step; at quality 30 that step is greater than 1.
        assertTrue((bytes[table + 5] & 0xFF) > 1);
    }
}
