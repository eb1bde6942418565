/*
 * Holds one hue in degrees, 0 to 360, and draws it as a white outlined bar over a rainbow strip. A
 * touch sets the hue from the finger's fraction of the width and notifies the listener; setHue
 * from code only moves the bar, without notifying, so a caller can sync the strip without looping
 * back.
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

/**
 * The hue strip of the colour picker: the hues 0–360 from left to right; a touch picks the hue
 * under the finger and reports it to the listener.
 */
public class ColorWheelView extends View {

    public interface OnHueChangedListener {
        void onHueChanged(float hue);
    }

    /**
     * Red at both ends closes the circle: with null positions the seven stops are spaced evenly,
     * 60 degrees apart, matching hues 0, 60 and so on up to 360.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnHueChangedListener listener;
    private float hue;

    public ColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnHueChangedListener listener) {
        this.listener = listener;
    }

    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // The hue maps linearly onto the width: hue 180 on a 300 px strip puts the bar at x 150.
        float x = hue / 360f * getWidth();
        // The bar spans one stroke width on each side of x, drawn as an outline.
        canvas.drawRect(x - markerPaint.getStrokeWidth(), 0, x + markerPaint.getStrokeWidth(), getHeight(), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the division below would be by zero, so touches are ignored until the view
        // has a width.
        if (getWidth() == 0) {
            return false;
        }
        // Clamped to the strip, so dragging past either end gives 0 or 360; a touch at x 75 on a
        // 300 px strip gives 90 degrees.
        hue = Math.max(0f, Math.min(1f, event.getX() / getWidth())) * 360f;
        invalidate();
        if (listener != null) {
            listener.onHueChanged(hue);
        }
        return true;
    }
}
