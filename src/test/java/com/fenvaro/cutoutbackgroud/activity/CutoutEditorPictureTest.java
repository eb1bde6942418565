/*
 * Checks the cutout editor's picture as a whole under Robolectric: the background sheet's colours,
 * saving through the media store, a sticker from the database turned into a layer and hidden from
 * the layer list, and the help dialog. setUp binds the processing service and writes the red
 * cutout, and each test starts its own editor from the launcher intent, with the background sheet
 * shown only where the test asks for it. The save test installs a fake media provider and decodes
 * the written file from the cache. The sticker test seeds the app database on another thread
 * before the editor starts.
 */
package com.fenvaro.cutoutbackgroud.activity;

import static com.fenvaro.cutoutbackgroud.activity.CutoutEditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.cutoutbackgroud.R;
import com.fenvaro.cutoutbackgroud.fragment.CutoutBackgroundSheetFragment;
import com.fenvaro.cutoutbackgroud.fragment.ImageSaveFragment;
import com.fenvaro.cutoutbackgroud.fragment.StickerDetailFragment;
import com.fenvaro.cutoutbackgroud.fragment.StickerFragment;
import com.fenvaro.cutoutbackgroud.view.CutoutCanvasView;
import com.fenvaro.photoeditor.activity.AiCutoutBackgroundActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.sticker.StickerElement;
import cutout.ImageCutoutItem;
import data.viewmodel.DataDao;
import data.viewmodel.DatabaseHolder;
import entity.StickerGroup;
import entity.StickerItem;
import photoeditor.plus.nuts.Screens;

/**
 * The cutout background editor's picture as a whole: its background from the background sheet,
 * stickers added from the sticker panel, the layer list, and the save into DCIM/Cutout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutEditorPictureTest {
    /**
     * The 200-pixel red-square cutout, written again by setUp for each test.
     */
    private File cutout;

    @Before
    public void setUp() throws IOException {
        ShadowLog.stream = System.out;
        bindProcessingService();
        cutout = writeCutout("cutout.png", Color.RED);
    }

    @Test
    public void theBackgroundSheetOpensOnStartAndColoursThePicture() throws IOException {
        AiCutoutBackgroundActivity activity = start(launcherIntent(cutout, true));
        // Waits for both the sheet and its view, since the sheet is created after start and its
        // view only later.
        assertTrue(idleUntil(() -> activity.getBackgroundSheet() != null
                && activity.getBackgroundSheet().getView() != null));
        CutoutBackgroundSheetFragment sheet = activity.getBackgroundSheet();
        RecyclerView groups = sheet.getView().findViewById(R.id.background_list);
        // The header row sits in row 0 of the group list; waiting for its holder keeps itemView
        // from being null.
        assertTrue(idleUntil(() -> groups.findViewHolderForAdapterPosition(0) != null));
        RecyclerView header = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_background);
        // The header row: none, stencil, eyedropper, picker, then the colours; item 6 is red.
        clickItem(header, 6);
        CutoutCanvasView canvas = canvas(activity);
        assertEquals(Color.parseColor("#F44336"), canvas.getPictureColor());
        Screens.saveAllWindows("cutout-editor-background");

        // "None" takes the colour away again (the sheet ignores taps within 399 ms).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        clickItem(header, 0);
        assertEquals(Color.TRANSPARENT, canvas.getPictureColor());
    }

    @Test
    public void saveWritesThePictureIntoDcimCutoutAndShowsIt() throws IOException {
        // PNG keeps the saved file lossless, so the exact pixel checks and the image/png type
        // hold; commit() writes the setting before the editor starts.
        android.preference.PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext())
                .edit().putString("save_image_format", "PNG").commit();
        // The save goes through this fake provider, whose rows the test reads back below.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        AiCutoutBackgroundActivity activity = start(launcherIntent(cutout, false));
        StickerElement layer = selectedSticker(activity);
        assertTrue(idleUntil(() -> layer.getBitmap() != null));
        // The corner pixel of the saved file must show exactly this blue.
        canvas(activity).setPictureColor(Color.BLUE);

        activity.findViewById(R.id.cutout_editor_save).performClick();
        idle();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.cutout_editor_save_container);
        assertTrue(page instanceof ImageSaveFragment);
        // Row 1 is the first insert; waiting for IS_PENDING to read 0 makes sure the write has
        // finished before the file is read.
        assertTrue(idleUntil(() -> !FakeMediaProvider.rows.isEmpty()
                && Integer.valueOf(0).equals(FakeMediaProvider.rows.get(1L).getAsInteger(MediaStore.Images.Media.IS_PENDING))));
        ContentValues row = FakeMediaProvider.rows.get(1L);
        assertEquals(Environment.DIRECTORY_DCIM + "/Cutout", row.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The file is looked up under the cache's media folder by the row's display name.
        File saved = new File(ApplicationProvider.getApplicationContext().getCacheDir(),
                "media/" + row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull(picture);
        CutoutCanvasView canvas = canvas(activity);
        // Without a size in the settings the longer side is 1920.
        assertEquals(1920, Math.max(picture.getWidth(), picture.getHeight()));
        // The corner shows the background, the middle the cutout layer.
        assertEquals(Color.BLUE, picture.getPixel(2, 2));
        int middle = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        assertTrue(isRed(middle));

        android.widget.ImageView result = activity.findViewById(R.id.result_image);
        // The result image shows only once the saved picture has loaded, so it is polled.
        assertTrue(idleUntil(() -> result.getVisibility() == View.VISIBLE
                && result.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
        Screens.save(activity.getWindow().getDecorView(), "cutout-editor-save");

        // The picture opens full screen.
        result.performClick();
        // Robolectric only records the started activity; its savePath must be a content URI in the
        // media store.
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertTrue(zoom.getStringExtra("savePath").startsWith("content://media/"));

        // Edit again goes back to the editor.
        activity.findViewById(R.id.re_edit_button).performClick();
        idle();
        // Edit again removes the save page from its container.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.cutout_editor_save_container));
    }

    private static int centrePixel(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void aStickerOfThePanelBecomesALayerAndTheLayerListHidesIt() throws Exception {
        File stickerFile = writeCutout("sticker.png", Color.GREEN);
        DataDao dao = DatabaseHolder.getInstance(ApplicationProvider.getApplicationContext()).getDao();
        StickerGroup group = new StickerGroup(7, "sticker", "Cute");
        group.setGroupName("Cute");
        group.setDownloaded(true);
        StickerItem item = new StickerItem(71, "sticker", "cute_1.png");
        item.setGroupName("Cute");
        item.setDownloaded(true);
        item.setLocalPath(stickerFile.getAbsolutePath());
        // The inserts run on a worker thread, and get() waits for them and rethrows any failure,
        // so the rows exist before the editor starts.
        Executors.newSingleThreadExecutor().submit(() -> {
            dao.insertTags(Collections.singletonList(group));
            dao.insertArtists(Collections.singletonList(item));
        }).get();

        AiCutoutBackgroundActivity activity = start(launcherIntent(cutout, false));
        CutoutCanvasView canvas = canvas(activity);
        // Before the sticker is added, the canvas holds only the cutout layer.
        assertEquals(1, canvas.getElements().size());
        clickTool(activity, TOOL_STICKER);
        assertTrue(activity.getCurrentPanel() instanceof StickerFragment);
        StickerFragment panel = (StickerFragment) activity.getCurrentPanel();
        // Waits through several asynchronous stages: the detail page attaching, its view
        // appearing, and its list holding the one seeded sticker.
        assertTrue(idleUntil(() -> panel.getChildFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof StickerDetailFragment && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(R.id.sticker_detail_recycler)).getAdapter().getItemCount() == 1)));
        Fragment page = panel.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StickerDetailFragment).findFirst().get();
        RecyclerView grid = page.getView().findViewById(R.id.sticker_detail_recycler);
        // The downloaded sticker's cell shows its file, read through the app's Glide module.
        ImageView cell = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_view);
        // A green centre shows that the cell shows the seeded sticker's own file.
        assertTrue(idleUntil(() -> cell.getDrawable() instanceof BitmapDrawable
                && centrePixel(((BitmapDrawable) cell.getDrawable()).getBitmap()) == Color.GREEN));
        Screens.save(activity.getWindow().getDecorView(), "cutout-editor-sticker");
        clickItem(grid, 0);
        // The sticker is loaded as a ProcessingService job and added on top.
        assertTrue(idleUntil(() -> canvas.getElements().size() == 2));
        StickerElement sticker = (StickerElement) canvas.getElements().get(1);
        assertTrue(idleUntil(() -> sticker.getBitmap() != null));
        // The new layer's name is the sticker file's absolute path.
        assertEquals(stickerFile.getAbsolutePath(), sticker.getName());

        // The panel closes; with two layers the layer list is offered.
        activity.findViewById(R.id.iv_sticker_sure).performClick();
        idle();
        clickTool(activity, TOOL_LAYERS);
        // The layer list lives in a popup, so latestLayerList stays null until it opens.
        assertTrue(idleUntil(() -> latestLayerList(activity) != null && latestLayerList(activity).getAdapter().getItemCount() == 2));
        RecyclerView layers = latestLayerList(activity);
        Screens.saveAllWindows("cutout-editor-layers");
        // The list shows the layers, the top one first; the sticker's eye hides it.
        clickItem(layers, 0, R.id.bg_adapter_layer_eye);
        assertTrue(canvas.isHidden(sticker));
        assertTrue(((ImageCutoutItem) canvas.getEntry(sticker)).isHidden());
        assertFalse(canvas.isHidden(canvas.getElements().get(0)));
    }

    @Test
    public void helpShowsTheCutoutPages() throws IOException {
        AiCutoutBackgroundActivity activity = start(launcherIntent(cutout, false));
        activity.findViewById(R.id.cutout_editor_help).performClick();
        idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof helpdialog.HelpDialog);
        assertTrue(dialog.isShowing());
        androidx.viewpager.widget.ViewPager pages = dialog.findViewById(R.id.help_pager);
        // The help pager holds three pages.
        assertEquals(3, pages.getAdapter().getCount());
        RecyclerView thumbs = dialog.findViewById(R.id.help_recycler);
        clickItem(thumbs, 2);
        // Tapping thumbnail 2 must move the pager to page 2.
        assertEquals(2, pages.getCurrentItem());
        Screens.saveAllWindows("cutout-editor-help");
    }

    private static RecyclerView latestLayerList(AiCutoutBackgroundActivity activity) {
        // The application shadow gives the most recent popup; the method returns null when there
        // is none, and findViewById also gives null when that popup has no layer list.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView().findViewById(R.id.layer_list);
    }
}
