/*
 * Robolectric tests, using native graphics, of the AI cutout screen's eraser and shape tools.
 * open() starts the launcher activity with an embedded cutout screen and waits until Save is
 * enabled, which the other test uses as the sign that the cutout is ready. Each test then works a
 * tool, by a synthetic drag or by a tap on the shape list, and reads the view's result bitmap back
 * at spots given in the 200 x 200 test picture's pixels. alphaAt and toView map those spots onto
 * the bitmap or the view, whatever the size.
 */
package com.fenvaro.aicutoutlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.aicutoutlib.view.AiCutout2View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import photoeditor.plus.nuts.Screens;

/** The AI cutout screen's tools change the cutout it saves. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiCutoutToolsTest {
    private Application app;
    private File picture;

    @Before
    public void setUp() throws IOException {
        // Log output is copied to standard output, so the screen's log lines show in the test run.
        ShadowLog.stream = System.out;
        app = ApplicationProvider.getApplicationContext();
        // A red square on white: the AI cutout keeps the square.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The square spans 40..160 on both axes, so (10, 10) and (45, 45) are white, and (100, 60)
        // and (100, 100) are red.
        canvas.drawRect(40, 40, 160, 160, paint);
        picture = new File(app.getCacheDir(), "tools.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private AiCutout2DialogFragment open() {
        // key_style true makes the cutout screen embed in fl_ai_cutout, where findFragmentById
        // finds it.
        Intent intent = new Intent(app, AiCutoutLibraryActivity.class)
                .putExtra("imagePath", picture.getAbsolutePath())
                .putExtra("SaveType", 3)
                .putExtra("isUri", false)
                .putExtra("key_style", true);
        AiCutoutLibraryActivity activity = Robolectric.buildActivity(AiCutoutLibraryActivity.class, intent).setup().get();
        View save = activity.findViewById(R.id.ai_cutout_save);
        assertTrue(idleUntil(save::isEnabled));
        return (AiCutout2DialogFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_ai_cutout);
    }

    // Runs the main looper, letting its clock move on, until the condition holds.
    private static boolean idleUntil(java.util.function.BooleanSupplier condition) {
        // Each of up to 300 rounds moves the looper clock 50 ms and sleeps 10 ms of real time so
        // worker threads can run. The final check is returned, so callers assert on it rather than
        // getting an exception.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the interruption is not lost, and polling
                // goes on.
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    // The alpha at (x, y) of the 200 x 200 test picture, whatever size it was decoded at.
    private static int alphaAt(Bitmap bitmap, int x, int y) {
        // Integer arithmetic maps the point: on a 100 x 100 result, (45, 45) becomes (22, 22).
        return Color.alpha(bitmap.getPixel(x * bitmap.getWidth() / 200, y * bitmap.getHeight() / 200));
    }

    private static void drag(View view, float[][] points) {
        // All events share one down time. Moves are 10 ms apart, and the up comes at the last
        // point 10 ms after the last move.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + points.length * 10, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    // Picture pixel (x, y) in the view's coordinates; the view fits the picture in its middle.
    private static float[] toView(AiCutout2View view, float x, float y, Bitmap original) {
        // For a picture of 200 x 200 and a view of 1000 x 800 at density 1: padding is 10, w =
        // 980, h = 780, and scale = min(4.9, 3.9) = 3.9. Then left = 500 - 390 = 110 and top = 400
        // - 390 = 10, so picture point (100, 100) lands at (500, 400).
        x = x * original.getWidth() / 200f;
        y = y * original.getHeight() / 200f;
        float padding = 10 * view.getResources().getDisplayMetrics().density;
        float w = view.getWidth() - 2 * padding;
        float h = view.getHeight() - 2 * padding;
        float scale = Math.min(w / original.getWidth(), h / original.getHeight());
        float left = view.getWidth() / 2f - original.getWidth() * scale / 2f;
        float top = view.getHeight() / 2f - original.getHeight() * scale / 2f;
        return new float[]{left + x * scale, top + y * scale};
    }

    @Test
    public void theAiCutoutKeepsTheSubjectAndTheEraserClearsIt() throws IOException {
        AiCutout2DialogFragment fragment = open();
        AiCutout2View view = fragment.getAiCutoutView();
        Bitmap before = view.getResultBitmap();
        // The AI cutout leaves the white corner transparent and the square's centre opaque.
        assertEquals(0, alphaAt(before, 10, 10));
        assertEquals(255, alphaAt(before, 100, 100));

        fragment.getView().findViewById(R.id.ai_cutout_tool_eraser).performClick();
        // Tapping the eraser tool sets the view's operate mode to 1.
        assertEquals(1, view.getOperateMode());
        Bitmap original = fragment.getOriginalBitmap();
        // A stroke through the middle of the square, above the finger by the view's offset.
        float offset = view.getOffset();
        float[] a = toView(view, 50, 100, original);
        float[] b = toView(view, 150, 100, original);
        float[][] points = new float[12][];
        // There are twelve points, with t running from 0 to 1 in steps of 1/11, evenly spaced from
        // x = 50 to x = 150. They all sit at y = 100, shifted up by the offset.
        for (int i = 0; i < points.length; i++) {
            float t = i / (points.length - 1f);
            points[i] = new float[]{a[0] + (b[0] - a[0]) * t, a[1] - offset};
        }
        drag(view, points);
        Bitmap after = view.getResultBitmap();
        // The eraser's soft edge leaves a trace of alpha at most.
        assertTrue(alphaAt(after, 100, 100) < 40);
        // (100, 60) lies inside the square, 40 picture pixels above the stroke, so the eraser
        // leaves it fully opaque.
        assertEquals(255, alphaAt(after, 100, 60));
        // Screens.save writes an image of the screen under the given name.
        Screens.save(fragment.getView(), "ai-cutout-eraser");
    }

    @Test
    public void aShapeKeepsOnlyTheCutoutInsideIt() throws IOException {
        AiCutout2DialogFragment fragment = open();
        AiCutout2View view = fragment.getAiCutoutView();
        fragment.getView().findViewById(R.id.ai_cutout_tool_shape).performClick();
        View panel = fragment.getView().findViewById(R.id.ai_cutout_shape_panel);
        // Tapping the shape tool shows the shape panel.
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView shapes = fragment.getView().findViewById(R.id.ai_cutout_shapes);
        // The list is measured and laid out by hand so that the view holder for position 0 exists
        // to be clicked.
        shapes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        shapes.layout(0, 0, 1080, 200);
        // The first shape is the circle: the square's corners fall outside it.
        shapes.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The shape may be applied after the tap returns, so the test polls until the corner spot
        // at (45, 45) turns transparent.
        assertTrue(idleUntil(() -> alphaAt(view.getResultBitmap(), 45, 45) == 0));
        assertEquals(255, alphaAt(view.getResultBitmap(), 100, 100));
        Screens.save(fragment.getView(), "ai-cutout-shapes");
    }
}
