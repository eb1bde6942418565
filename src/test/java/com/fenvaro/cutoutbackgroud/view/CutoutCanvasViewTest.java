/*
 * Checks CutoutCanvasView on its own, built with the application context and laid out by hand so
 * its size is known without a window. Tests read the frame for a given ratio, add sticker elements
 * and reorder or hide their layer entries, scale a layer after a touch, and render the frame to a
 * bitmap. The last test covers BitmapSizeUtils.getGlideSize, which chooses the decode size for the
 * cutout screen.
 */
package com.fenvaro.cutoutbackgroud.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.sticker.StickerElement;
import cutout.ImageCutoutItem;
import layers.CutoutEntry;
import util.BitmapSizeUtils;

/** The cutout editor canvas's frame, layer list and rendering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutCanvasViewTest {

    private static CutoutCanvasView canvas(int width, int height) {
        CutoutCanvasView view = new CutoutCanvasView(ApplicationProvider.getApplicationContext());
        // layout() sets the bounds directly, which gives getFrame a size to fit the ratio into.
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void theFrameIsTheLargestBoxOfTheRatioInTheMiddle() {
        CutoutCanvasView view = canvas(400, 600);
        assertEquals(new RectF(0, 0, 400, 600), view.getFrame());
        view.setRatio(1f);
        // In a 400 by 600 view a square is limited by the width, which leaves (600 - 400) / 2 =
        // 100 above and below.
        assertEquals(new RectF(0, 100, 400, 500), view.getFrame());
        view.setRatio(0.5f);
        // At ratio 0.5 the height limits the frame: 600 tall gives 300 wide, leaving (400 - 300) /
        // 2 = 50 on each side.
        assertEquals(new RectF(50, 0, 350, 600), view.getFrame());
        view.setRatio(0f);
        // Ratio 0 gives the whole view, the same frame as before any ratio was set.
        assertEquals(new RectF(0, 0, 400, 600), view.getFrame());
    }

    @Test
    public void theLayerListPutsTheBackgroundFirstAndMovesLayers() {
        CutoutCanvasView view = canvas(400, 600);
        StickerElement a = new StickerElement(view, "a");
        StickerElement b = new StickerElement(view, "b");
        // The second argument is a callback, and these layers need none.
        view.addElement(a, () -> { });
        view.addElement(b, () -> { });
        List<CutoutEntry> entries = view.getEntries();
        // Two elements give three entries: the background with id 0 comes first, then one
        // ImageCutoutItem per element in the order added.
        assertEquals(3, entries.size());
        assertEquals(0, entries.get(0).getId());
        assertSame(a, ((ImageCutoutItem) entries.get(1)).getElement());
        assertSame(entries.get(1), view.getEntry(a));

        // Moving b's entry to index 1, the first slot after the background, makes b the first
        // element. Element order therefore follows entry order with the background left out.
        view.moveLayer(view.getEntry(b), 1);
        assertSame(b, view.getElements().get(0));
        assertSame(a, view.getElements().get(1));

        ((ImageCutoutItem) view.getEntry(a)).setHidden(true);
        // The hidden flag is set on the entry and read back by element.
        assertTrue(view.isHidden(a));
    }

    @Test
    public void aPinchsStepsAddUp() {
        CutoutCanvasView view = canvas(400, 600);
        StickerElement sticker = new StickerElement(view, "a");
        // The callback gives the sticker a 100 by 100 bitmap, so it has a display rect to measure.
        view.addElement(sticker, () -> sticker.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        float width = sticker.getDisplayRect().width();
        // A finger goes down on the layer; the pinch then grows it by 1.1 per event, three times.
        RectF shown = sticker.getDisplayRect();
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY(), 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        for (int i = 0; i < 3; i++) {
            sticker.scaleBy(1.1f, 1.1f);
        }
        // The three steps compound to 1.1 × 1.1 × 1.1 = 1.331, checked within one pixel.
        assertEquals(width * 1.331f, sticker.getDisplayRect().width(), 1f);
    }

    @Test
    public void renderGivesTheFrameWithItsBackground() {
        CutoutCanvasView view = canvas(400, 600);
        view.setRatio(1f);
        view.setPictureColor(Color.GREEN);
        // Ratio 1 rendered at 400 gives a 400 by 400 bitmap. No layer was added, so the centre
        // pixel is the picture colour.
        Bitmap picture = view.render(400);
        assertEquals(400, picture.getWidth());
        assertEquals(400, picture.getHeight());
        assertEquals(Color.GREEN, picture.getPixel(200, 200));
        view.clearPictureBackground();
        // Once the background is cleared, the same pixel is fully transparent.
        assertEquals(0, Color.alpha(view.render(400).getPixel(200, 200)));
    }

    @Test
    public void theCutoutScreenDecodesAtThePicturesSizeOrTheScreens() {
        // The result is the picture's width when it fits (800), the last argument 1920 when the
        // picture is wider (4000), and the 1080 argument when the size is 0.
        assertEquals(800, BitmapSizeUtils.getGlideSize(800, 600, "Dark", 1080, false, 1920));
        assertEquals(1920, BitmapSizeUtils.getGlideSize(4000, 3000, "Dark", 1080, false, 1920));
        assertEquals(1080, BitmapSizeUtils.getGlideSize(0, 0, "Dark", 1080, false, 1920));
    }
}
