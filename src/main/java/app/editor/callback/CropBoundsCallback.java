/*
 * Callback for crop bounds: lock state, start and end with CropBounds, and changes given as old
 * and new RectF with scale and delay flags.
 */
package app.editor.callback;

import android.graphics.RectF;

import canvas.CropBounds;

public interface CropBoundsCallback {
    void onBoundsLocked(boolean locked);

    void onBoundsChanged(RectF oldRect, RectF newRect, CropBounds bounds, boolean scaleChanged, boolean delayApply);

    void onBoundsStart(CropBounds bounds);

    void onBoundsEnd(CropBounds bounds);
}
