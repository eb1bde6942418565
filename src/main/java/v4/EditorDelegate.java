package v4;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * What com.fenvaro.layerlib.EditorView hosts: it draws the edit, takes the fitted editor size on
 * every layout (or at once when set on a laid-out view) and gets the view's touches.
 */
public interface EditorDelegate {
    void draw(Canvas canvas);

    void layout(RectF layoutRect, RectF designRect, RectF cropRect, boolean useCropRect);

    void attach(boolean changed, int left, int top, int right, int bottom, boolean useCropRect);

    boolean onTouch(MotionEvent event, boolean swipeEnabled, boolean pinchEnabled);

    void setWhiteBalanceMode(boolean whiteBalanceMode);

    void applyWhiteBalance();
}
