/*
 * Works out the zoom at which an image fits its movement area under the fit method in the gesture
 * Settings, then reconciles that zoom with the configured minimum and maximum. computeScale stores
 * the fit scale and the final limits in fields and returns this. getScale, getMinScale,
 * getMaxScale and clampScale therefore reflect the latest call and are zero before the first one.
 * The scratch Matrix and RectF are static and shared by every instance, so computeScale calls must
 * not run on several threads at once.
 */
package ui.scale;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.utils.MathUtils;

public class ScaleCalculator {
    private static final Matrix tempMatrix = new Matrix();
    private static final RectF tempRect = new RectF();
    private final Settings params;
    private float scale, maxScale, minScale;

    public ScaleCalculator(Settings params) {
        this.params = params;
    }

    public float getScale() {
        return scale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * Lets factor go beyond the zoom range by the multiplier max: with minScale 1, maxScale 4 and
     * max 2, the result stays within 0.5 to 8.
     */
    public float clampScale(float factor, float max) {
        return MathUtils.restrict(factor, minScale / max, maxScale * max);
    }

    public ScaleCalculator computeScale(State rotation) {
        float width = params.getImageW();
        float height = params.getImageH();
        float maxWidth = params.getMovementAreaW();
        float maxHeight = params.getMovementAreaH();
        // Any zero size sets all three values to 1 and skips fitting, which also avoids dividing
        // by zero.
        if (width == 0 || height == 0 || maxWidth == 0 || maxHeight == 0) {
            scale = 1;
            minScale = 1;
            maxScale = 1;
            return this;
        }
        minScale = params.getMinZoom();
        maxScale = params.getMaxZoom();
        float angle = rotation.getRotation();
        // Compare content and area in the same orientation before fitting
        if (!State.equals(angle, 0)) {
            // mapRect gives the axis-aligned bounds after rotation. OUTSIDE rotates the area back
            // by -angle; other methods rotate the image, so a 100 by 50 image at 90 degrees is
            // fitted as 50 by 100.
            if (params.getFitMethod() == Settings.Fit.OUTSIDE) {
                tempMatrix.setRotate(-angle);
                tempRect.set(0, 0, maxWidth, maxHeight);
                tempMatrix.mapRect(tempRect);
                maxWidth = tempRect.width();
                maxHeight = tempRect.height();
            } else {
                tempMatrix.setRotate(angle);
                tempRect.set(0, 0, width, height);
                tempMatrix.mapRect(tempRect);
                width = tempRect.width();
                height = tempRect.height();
            }
        }
        switch (params.getFitMethod()) {
            case HORIZONTAL:
                scale = maxWidth / width;
                break;
            case VERTICAL:
                scale = maxHeight / height;
                break;
            case INSIDE:
                scale = Math.min(maxWidth / width, maxHeight / height);
                break;
            case OUTSIDE:
                scale = Math.max(maxWidth / width, maxHeight / height);
                break;
            default:
                // Any other fit method keeps the configured minimum zoom, or 1 when that minimum
                // is not positive.
                scale = minScale > 0 ? minScale : 1;
                break;
        }
        // A non-positive zoom limit takes the fitted scale.
        if (minScale <= 0) minScale = scale;
        if (maxScale <= 0) maxScale = scale;
        // With fillViewport, the maximum rises to the fit scale; otherwise the scale is capped. A
        // fit of 5 with a maximum of 4 gives a maximum of 5 in the first case and a scale of 4 in
        // the second.
        if (scale > maxScale) {
            if (params.isFillViewport()) {
                maxScale = scale;
            } else {
                scale = maxScale;
            }
        }
        // Keeps minScale no greater than maxScale before the lower-bound check below.
        if (minScale > maxScale) minScale = maxScale;
        if (scale < minScale) {
            if (params.isFillViewport())
                minScale = scale;
            else
                scale = minScale;
        }
        return this;
    }
}
