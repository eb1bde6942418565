package app.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.gesture.GestureInfo;
import app.request.RequestBase;

/**
 * A layer of the editor's canvas: it is laid out to the canvas bounds, draws itself, may take the
 * canvas gestures and saves itself into the project JSON. FirstReq is the request that first loads
 * it, Req what its loads produce. LayerHelper holds the shared behaviour of drawLayer, handleTouch,
 * handleTap, onScaleBegin, onScaleEnd and isInteractive.
 */
public interface Layer<FirstReq extends RequestBase, Req> extends GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener {
    Context getContext();

    float getWidth();

    float getHeight();

    boolean updateBounds(boolean enabled, float newWidth, float newHeight, float oldWidth, float oldHeight, Matrix scaleMatrix, boolean keepAspectRatio);

    boolean setBounds(RectF newBounds, RectF oldBounds, RectF clipBounds, boolean ruleOfThirds);

    void notifyHost();

    boolean isDirty();

    boolean isLocked();

    boolean handleTouch(GestureInfo info);

    void handleTap(GestureInfo info);

    void drawLayer(Canvas canvas);

    void draw(Canvas canvas);

    boolean isInteractive();

    boolean acceptsGesture(GestureInfo info);

    void setIndex(int index);

    int getIndex();

    void onTouchCancel(MotionEvent event);

    boolean onTouchEvent(MotionEvent event);

    boolean onTouchStart(MotionEvent event);

    void reset();

    int getType();

    int getLayerType();

    FirstReq getInitialRequest();

    void serialize(JsonWriter writer);
}
