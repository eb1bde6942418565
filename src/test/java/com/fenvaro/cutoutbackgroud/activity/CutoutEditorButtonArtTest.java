/*
 * Checks, under Robolectric with native graphics, that the text panel's image-only buttons are
 * each drawn as a solid shape carrying a word in a contrasting colour, and that neighbouring
 * buttons differ in shape colour. The test starts the editor with the shared support helpers and
 * opens the text tool. It then passes the main button row and the alignment row to fillsWithWords,
 * which reads each button's bitmap, takes its most frequent opaque colour as the fill and requires
 * enough distant pixels to count as a word.
 */
package com.fenvaro.cutoutbackgroud.activity;

import static com.fenvaro.cutoutbackgroud.activity.CutoutEditorTestSupport.*;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fenvaro.cutoutbackgroud.R;
import com.fenvaro.photoeditor.activity.AiCutoutBackgroundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The text panel's image-only buttons show a word on a solid shape, each in its own colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutEditorButtonArtTest {

    @Test
    public void textPanelButtonsCarryWordsInColoursThatTellThemApart() throws IOException {
        bindProcessingService();
        AiCutoutBackgroundActivity activity = start(launcherIntent(writeCutout("cutout.png", Color.RED), false));
        clickTool(activity, TOOL_TEXT);
        int[] row = {R.id.bg_text_cancel, R.id.bg_text_keyboard, R.id.bg_text_font, R.id.bg_text_style, R.id.bg_text_confirm};
        int[] align = {R.id.bg_text_align_left, R.id.bg_text_align_center, R.id.bg_text_align_right};
        int[] rowFills = fillsWithWords(activity, row);
        int[] alignFills = fillsWithWords(activity, align);
        // Only neighbours are compared, so a colour may repeat between buttons that are not side
        // by side; the five-button row makes four comparisons and the alignment row two.
        for (int i = 1; i < row.length; i++) assertNotEquals(rowFills[i - 1], rowFills[i]);
        for (int i = 1; i < align.length; i++) assertNotEquals(alignFills[i - 1], alignFills[i]);
    }

    // The shape's colour (its most frequent opaque pixel) of each button, after checking that
    // a word in another colour lies on it.
    private static int[] fillsWithWords(AiCutoutBackgroundActivity activity, int[] ids) {
        int[] fills = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Drawable drawable = ((ImageView) activity.findViewById(ids[i])).getDrawable();
            assertTrue(drawable instanceof BitmapDrawable);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Map<Integer, Integer> counts = new HashMap<>();
            // Only fully opaque pixels are counted, so the transparent surround and antialiased
            // edges cannot outvote the shape's colour.
            for (int x = 0; x < bitmap.getWidth(); x++)
                for (int y = 0; y < bitmap.getHeight(); y++)
                    if (Color.alpha(bitmap.getPixel(x, y)) == 255) counts.merge(bitmap.getPixel(x, y), 1, Integer::sum);
            // get() throws when the bitmap has no opaque pixel at all, which fails the test
            // instead of yielding a fill.
            int fill = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
            int ink = 0;
            for (Map.Entry<Integer, Integer> e : counts.entrySet())
                if (distance(e.getKey(), fill) > 300) ink += e.getValue();
            // At least 8 ink pixels are required, so a few stray far-off pixels do not pass for a
            // word.
            assertTrue("no word on button " + i, ink >= 8);
            fills[i] = fill;
        }
        return fills;
    }

    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }
}
