package app.layer;

import android.graphics.Canvas;
import android.view.ScaleGestureDetector;

import app.gesture.GestureInfo;

/**
 * Shared behaviour of Layer: a layer draws through draw, takes a touch or tap only when it
 * accepts the gesture, and scales only while it is interactive (not locked).
 */
public final class LayerHelper {
    private LayerHelper() {
    }

    public static boolean handleTouch(Layer<?, ?> layer, GestureInfo info) {
        return layer.acceptsGesture(info) && layer.onTouchEvent(info.getEvent());
    }

    public static void handleTap(Layer<?, ?> layer, GestureInfo info) {
        if (layer.acceptsGesture(info)) {
            layer.onSingleTapUp(info.getEvent());
        }
    }

    public static void drawLayer(Layer<?, ?> layer, Canvas canvas) {
        layer.draw(canvas);
    }

    public static boolean onScaleBegin(Layer<?, ?> layer, ScaleGestureDetector detector) {
        return isInteractive(layer);
    }

    public static void onScaleEnd(Layer<?, ?> layer, ScaleGestureDetector detector) {
    }

    public static boolean isInteractive(Layer<?, ?> layer) {
        return !layer.isLocked();
    }
}
