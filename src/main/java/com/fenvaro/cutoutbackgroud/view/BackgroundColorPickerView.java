/*
 * Keeps the picked colour as an HSV triple (hue, moveX as saturation, moveY as brightness) and
 * rebuilds the ARGB colour from it whenever asked. Touches and setHue change the triple, redraw,
 * and hand a fresh CustomColorItem to the listener, while setInit restores a saved triple
 * silently. onDraw paints a white-to-pure-hue gradient across, darkens it downwards with a second
 * gradient, and rings the picked point.
 */
package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.editor.style.CustomColorItem;

/**
 * The saturation/value square of the colour picker for one hue: saturation grows to the right,
 * brightness grows upwards. A touch picks the colour under the finger and reports it with the
 * point picked (saturation and brightness, 0..1) to the listener.
 */
public class BackgroundColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color, CustomColorItem style);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    private float hue;
    private float moveX;
    /**
     * Starts at 1 so a fresh view is at full brightness: with hue 0 and moveX 0, getColor gives
     * white and the marker sits in the top-left corner.
     */
    private float moveY = 1f;

    public BackgroundColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp in pixels; onDraw also uses three times this width as the marker's
        // radius.
        markerPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
        notifyColor();
    }

    /**
     * Restores a saved selection without calling the listener, so loading a style is not reported
     * back as a new pick.
     */
    public void setInit(CustomColorItem style) {
        hue = style.getHue();
        moveX = style.getMoveX();
        moveY = style.getMoveY();
        invalidate();
    }

    public int getColor() {
        // The fractions go straight in as saturation and value; for example hue 120 with moveX 1
        // and moveY 1 gives pure green.
        return Color.HSVToColor(new float[]{hue, moveX, moveY});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[]{hue, 1f, 1f}), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        // Drawn over the first layer, this fades to black at the bottom edge whatever the
        // saturation.
        paint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        // The y position is flipped because brightness grows upwards: moveY 0.75 on a 400 px tall
        // view puts the marker at y 100.
        canvas.drawCircle(moveX * w, (1f - moveY) * h, markerPaint.getStrokeWidth() * 3, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the divisions below would be by zero, so touches are ignored until the
        // view has a size.
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Clamped so a drag past an edge keeps the point on the square; a touch at x -20 gives
        // moveX 0.
        moveX = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        moveY = 1f - Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        invalidate();
        notifyColor();
        // Returning true for every event keeps the move events of a drag coming after the down.
        return true;
    }

    private void notifyColor() {
        if (listener != null) {
            // A new item per call, so the listener can keep it while later picks build their own.
            CustomColorItem style = new CustomColorItem();
            style.setHue(hue);
            style.setMoveX(moveX);
            style.setMoveY(moveY);
            style.setColor(getColor());
            listener.onColorChanged(getColor(), style);
        }
    }
}
