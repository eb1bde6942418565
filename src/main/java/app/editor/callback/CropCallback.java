/*
 * Callback for crop actions: start, change and end with CropBounds, reset, a CropRatio, a target
 * RectF with optional animation, and enabled or state flags.
 */
package app.editor.callback;

import android.graphics.RectF;

import canvas.CropBounds;
import crop.CropRatio;

public interface CropCallback {
    void onCropStart(CropBounds cropBounds);

    void onCropReset();

    void onCropChanged(CropBounds cropBounds);

    void onCropRatio(CropRatio cropRatio);

    void onCropRect(RectF rect, boolean animate);

    void onCropEnd(CropBounds cropBounds);

    void onCropEnabled(boolean enabled);

    void setCropState(boolean state);
}
