package app.image2;

import android.graphics.Paint;

/**
 * Measures text with a paint, in whole pixels.
 */
public class TextMeasurer {
    // Advance width of text, rounded up.
    public static int measureWidth(String text, Paint paint) {
        return (int) Math.ceil(paint.measureText(text));
    }
}
