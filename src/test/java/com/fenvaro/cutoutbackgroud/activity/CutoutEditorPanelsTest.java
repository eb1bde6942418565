/*
 * Drives each editing panel of the cutout editor under Robolectric and checks its effect on the
 * selected cutout layer or on the whole picture. setUp binds the processing service, writes a
 * 200-pixel red-square cutout, starts the editor with the launcher's intent and waits for the
 * selected layer's bitmap, so every test shares that activity and layer. Each test opens a panel
 * by its tool index, taps a slider, list row or button, and reads the layer, the canvas view or
 * the current panel back. Filter and edge results arrive asynchronously, so those checks poll with
 * idleUntil rather than a single idle.
 */
package com.fenvaro.cutoutbackgroud.activity;

import static com.fenvaro.cutoutbackgroud.activity.CutoutEditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.cutoutbackgroud.R;
import com.fenvaro.cutoutbackgroud.fragment.EdgeFragment;
import com.fenvaro.cutoutbackgroud.fragment.FilterFragment;
import com.fenvaro.cutoutbackgroud.fragment.RadioFragment;
import com.fenvaro.cutoutbackgroud.fragment.StrokeFragment;
import com.fenvaro.cutoutbackgroud.fragment.TextEditFragment;
import com.fenvaro.cutoutbackgroud.fragment.TransparentFragment;
import com.fenvaro.cutoutbackgroud.view.CutoutCanvasView;
import com.fenvaro.photoeditor.activity.AiCutoutBackgroundActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;

import app.sticker.StickerElement;
import app.sticker.TextLabel;
import photoeditor.plus.nuts.Screens;

/**
 * The cutout background editor, started as CutoutLauncher starts it: each panel opens from its
 * tool and its main action changes the selected layer (or the picture) as the panel says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutEditorPanelsTest {
    private AiCutoutBackgroundActivity activity;
    private StickerElement layer;

    @Before
    public void setUp() throws IOException {
        // Sends Robolectric's log output to standard out, so the app's logs appear with the test
        // output.
        ShadowLog.stream = System.out;
        // Must come before start, because the editor binds the service while it is being set up
        // and its jobs run there.
        bindProcessingService();
        File cutout = writeCutout("cutout.png", Color.RED);
        activity = start(launcherIntent(cutout, false));
        layer = selectedSticker(activity);
        assertNotNull(layer);
        // The layer's bitmap loads asynchronously and the pixel checks need it; idleUntil returns
        // false after 300 polls without it.
        assertTrue(idleUntil(() -> layer.getBitmap() != null));
    }

    @Test
    public void opacityPanelSetsTheLayersAlpha() throws IOException {
        clickTool(activity, TOOL_OPACITY);
        assertTrue(activity.getCurrentPanel() instanceof TransparentFragment);
        SeekBar bar = activity.findViewById(R.id.transparent_seek_bar);
        // The slider starts at 255, a fully opaque layer, and the new progress must reach the
        // layer at once, since no idle comes before the check.
        assertEquals(255, bar.getProgress());
        bar.setProgress(100);
        assertEquals(100, layer.getAlpha());
        Screens.save(activity.getWindow().getDecorView(), "cutout-editor-opacity");

        activity.findViewById(R.id.transparent_confirm).performClick();
        idle();
        // Confirm closes the panel, leaving the activity with no current panel.
        assertEquals(null, activity.getCurrentPanel());
    }

    @Test
    public void strokePanelGivesTheLayerTheChosenStyleAndColour() throws IOException {
        clickTool(activity, TOOL_STROKE);
        assertTrue(activity.getCurrentPanel() instanceof StrokeFragment);
        RecyclerView styles = activity.findViewById(R.id.backgroundList);
        // Waits until all 8 styles are listed, so the row to tap is bound before clickItem looks
        // it up.
        assertTrue(idleUntil(() -> styles.getAdapter().getItemCount() == 8));
        clickItem(styles, 2);
        // Choosing style 2 sets both the layer index and a line colour; the colour tap below then
        // replaces only the colour.
        assertEquals(2, layer.getLayerIndex());
        assertEquals(Color.parseColor("#ff5252"), layer.getLineColor());

        RecyclerView colors = activity.findViewById(R.id.colorList);
        clickItem(colors, 6);
        assertEquals(Color.parseColor("#4caf50"), layer.getLineColor());
        Screens.save(activity.getWindow().getDecorView(), "cutout-editor-stroke");
    }

    @Test
    public void edgePanelFadesTheLayersOutline() throws IOException {
        // pixelAt scales 200-based coordinates to the bitmap's size; x 42 lies just inside the
        // square's left edge at 40, and (100, 100) is its middle.
        int solidEdge = Color.alpha(pixelAt(layer, 42, 100));
        assertEquals(255, solidEdge);
        clickTool(activity, TOOL_EDGE);
        assertTrue(activity.getCurrentPanel() instanceof EdgeFragment);
        RecyclerView values = activity.findViewById(R.id.edge_recycler);
        // A row takes its taps on its cover; row 5 is the value 12.
        clickItem(values, 5, R.id.tv_adapter_edge_background);
        assertEquals(5, layer.getMatrixSettings().getIndex());
        assertEquals(12, layer.getMatrixSettings().getValue());
        // The filter job runs on ProcessingService's pipeline; the outline then fades.
        assertTrue(idleUntil(() -> Color.alpha(pixelAt(layer, 42, 100)) < 200));
        assertEquals(255, Color.alpha(pixelAt(layer, 100, 100)));
        Screens.save(activity.getWindow().getDecorView(), "cutout-editor-edge");
    }

    @Test
    public void filterPanelAppliesTheChosenFilterToTheLayer() throws IOException {
        assertTrue(isRed(pixelAt(layer, 100, 100)));
        clickTool(activity, TOOL_FILTER);
        assertTrue(activity.getCurrentPanel() instanceof FilterFragment);
        RecyclerView filters = activity.findViewById(R.id.filter_item_list);
        // Waits for the list's 13 entries, so positions 0 and 1 are bound before they are tapped.
        assertTrue(idleUntil(() -> filters.getAdapter().getItemCount() == 13));
        // Item 1 is the first filter of the first category: black and white.
        clickItem(filters, 1);
        assertEquals(1, layer.getFilterIndex());
        assertTrue(idleUntil(() -> !isRed(pixelAt(layer, 100, 100))));
        int color = pixelAt(layer, 100, 100);
        // A black-and-white pixel has equal channels; the delta of 2 allows for rounding in the
        // filter.
        assertEquals(Color.red(color), Color.green(color), 2);
        assertEquals(Color.red(color), Color.blue(color), 2);
        Screens.save(activity.getWindow().getDecorView(), "cutout-editor-filter");

        // "None" gives the picture back.
        clickItem(filters, 0);
        // The red returning after the grey result means the layer still has its unfiltered picture
        // to go back to.
        assertTrue(idleUntil(() -> isRed(pixelAt(layer, 100, 100))));
    }

    @Test
    public void filterPanelsCancelGivesTheLayerItsFilterBack() {
        clickTool(activity, TOOL_FILTER);
        RecyclerView filters = activity.findViewById(R.id.filter_item_list);
        assertTrue(idleUntil(() -> filters.getAdapter().getItemCount() == 13));
        // The user tries black and white, then cancels.
        clickItem(filters, 1);
        assertTrue(idleUntil(() -> !isRed(pixelAt(layer, 100, 100))));
        activity.findViewById(R.id.filter_cancel).performClick();
        idle();
        assertEquals(null, activity.getCurrentPanel());
        // Cancel resets the filter index to 0, and the pixel check confirms the picture itself
        // turns red again, not only the index.
        assertEquals(0, layer.getFilterIndex());
        assertTrue(idleUntil(() -> isRed(pixelAt(layer, 100, 100))));
    }

    @Test
    public void sizePanelGivesThePictureTheChosenRatio() throws IOException {
        clickTool(activity, TOOL_SIZE);
        assertTrue(activity.getCurrentPanel() instanceof RadioFragment);
        RecyclerView ratios = activity.findViewById(R.id.radio_list);
        assertTrue(idleUntil(() -> ratios.getAdapter().getItemCount() == 8));
        // Entry 3 is 1:1.
        clickItem(ratios, 3);
        CutoutCanvasView canvas = canvas(activity);
        // For 1:1 the frame must be the largest square that fits the canvas, centred across it; a
        // 1080 by 1500 canvas, for instance, gives a 1080 frame centred at x 540, and the 1-pixel
        // tolerances absorb float rounding.
        assertEquals(1f, canvas.getRatio(), 0.001f);
        RectF frame = canvas.getFrame();
        assertEquals(frame.width(), frame.height(), 1f);
        assertEquals(Math.min(canvas.getWidth(), canvas.getHeight()), frame.width(), 1f);
        assertEquals(canvas.getWidth() / 2f, frame.centerX(), 1f);
        Screens.save(activity.getWindow().getDecorView(), "cutout-editor-size");
    }

    @Test
    public void textPanelMakesATextLayerAndStylesIt() throws IOException {
        // Counted before the text tool, since opening it adds a text layer and selects it.
        int layers = canvas(activity).getElements().size();
        clickTool(activity, TOOL_TEXT);
        assertTrue(activity.getCurrentPanel() instanceof TextEditFragment);
        assertEquals(layers + 1, canvas(activity).getElements().size());
        TextLabel label = (TextLabel) canvas(activity).getSelected();
        assertEquals("Text", label.getText().toString());

        activity.findViewById(R.id.bg_text_style).performClick();
        RecyclerView colors = activity.findViewById(R.id.bg_text_style_color_list);
        // Waits for more than 4 colours so that position 4 is bound.
        assertTrue(idleUntil(() -> colors.getAdapter().getItemCount() > 4));
        clickItem(colors, 4);
        assertEquals(Color.parseColor("#ff5252"), label.getTextColor());
        Screens.save(activity.getWindow().getDecorView(), "cutout-editor-text");

        // The keyboard button opens the text field, whose text becomes the label's.
        activity.findViewById(R.id.bg_text_keyboard).performClick();
        android.widget.EditText input = activity.findViewById(R.id.cutout_editor_text_input);
        assertEquals(View.VISIBLE, input.getVisibility());
        // Only setText runs before the check, so the field must pass each change straight on to
        // the label.
        input.setText("Hello");
        assertEquals("Hello", label.getText().toString());
    }

    @Test
    public void layerToolsWithoutALayerOnlySayWhatIsMissing() {
        // With nothing selected, the stroke tool must open no panel and only show the apply_failed
        // toast.
        canvas(activity).setSelected(null);
        clickTool(activity, TOOL_STROKE);
        assertEquals(null, activity.getCurrentPanel());
        assertEquals(activity.getString(R.string.apply_failed),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
