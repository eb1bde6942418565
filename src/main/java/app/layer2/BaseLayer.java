/*
 * Base for editor layers. It holds the context, the host to invalidate and the layer's bounds
 * rectangle, and it forwards touch, tap, scale and drawing calls to LayerHelper with itself as the
 * layer. Width and height come from the bounds, and the changed flag records that the bounds were
 * replaced.
 */
package app.layer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import app.canvas.DefaultBounds;
import app.gesture.GestureInfo;
import app.layer.Layer;
import app.layer.LayerHelper;
import app.request.RequestBase;
import app.res.LayerHost;

public abstract class BaseLayer<FirstReq extends RequestBase, Req> implements Layer<FirstReq, Req> {
    protected final Context context;
    protected final LayerHost host;

    /**
     * Starts as a copy, so later set calls leave DefaultBounds.DEFAULT untouched.
     */
    private RectF bounds = new RectF(DefaultBounds.DEFAULT);
    private boolean dirty = false;
    private boolean changed;

    public BaseLayer(Context context, LayerHost host) {
        this.context = context;
        this.host = host;
        this.changed = false;
    }

    @Override
    public float getWidth() {
        return bounds.width();
    }

    @Override
    public boolean updateBounds(boolean enabled, float newWidth, float newHeight, float oldWidth, float oldHeight, Matrix scaleMatrix, boolean keepAspectRatio) {
        if (enabled) {
            // The four numbers become left, top, right and bottom in that order. The matrix and
            // aspect flag are ignored, and false is returned either way.
            bounds.set(newWidth, newHeight, oldWidth, oldHeight);
            this.changed = true;
        }
        return false;
    }

    @Override
    public boolean setBounds(RectF newBounds, RectF oldBounds, RectF clipBounds, boolean ruleOfThirds) {
        // Only a real change updates the bounds and sets changed; nothing in this class clears the
        // flag.
        if (!bounds.equals(newBounds)) {
            bounds.set(newBounds);
            changed = true;
        }
        return false;
    }


    protected final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public float getHeight() {
        return bounds.height();
    }

    @Override
    public void notifyHost() {
        // A layer built without a host redraws nothing when it notifies.
        if (host != null) {
            host.invalidate();
        }
    }

    @Override
    public final boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean handleTouch(GestureInfo info) {
        return LayerHelper.handleTouch(this, info);
    }

    @Override
    public void handleTap(GestureInfo info) {
        LayerHelper.handleTap(this, info);
    }

    @Override
    public void drawLayer(Canvas canvas) {
        LayerHelper.drawLayer(this, canvas);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        return LayerHelper.onScaleBegin(this, scaleGestureDetector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        LayerHelper.onScaleEnd(this, scaleGestureDetector);
    }

    @Override
    public boolean isInteractive() {
        return LayerHelper.isInteractive(this);
    }

    public Context getContext() {
        return context;
    }

    public LayerHost getHost() {
        return host;
    }

    public boolean isChanged() {
        return changed;
    }
}
