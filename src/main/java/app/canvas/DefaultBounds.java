package app.canvas;

import android.graphics.RectF;

/**
 * The bounds a layer has before the canvas lays it out.
 */
public final class DefaultBounds {
    public static final RectF DEFAULT = new RectF(0, 0, 1, 1);

    private DefaultBounds() {
    }
}
