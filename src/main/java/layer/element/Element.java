package layer.element;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

/**
 * An element on an editor canvas: it draws itself and its handles, scales with a pinch and hears
 * the taps and handle presses its host passes on. The hooks an element does not need do nothing.
 */
public interface Element extends ScaleGestureDetector.OnScaleGestureListener {
    void draw(Canvas canvas);

    void drawHandles(Canvas canvas);

    // The content's own rectangle, before the element's matrix; null until it is known.
    default RectF getContentRect() {
        return measureLayout();
    }

    default RectF measureLayout() {
        return null;
    }

    default void onResizeHandleClick() {
    }

    default void onCopyHandleClick() {
    }

    default void onDeleted() {
    }

    default void onTapUp() {
    }

    default void onTapDown() {
    }

    default void onTapCancel() {
    }

    default void onReset() {
    }

    default void onLongPress2() {
    }

    default void onPressed() {
    }

    default void onDoubleTap() {
    }
}
