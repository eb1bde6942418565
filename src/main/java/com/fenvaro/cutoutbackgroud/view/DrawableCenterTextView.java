/*
 * Centres the start drawable, its padding and the text as one block by shifting the whole drawing
 * sideways.
 */
package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text button whose start drawable and text are centred together, instead of the drawable
 * sitting at the edge.
 */
public class DrawableCenterTextView extends AppCompatTextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawableStart = getCompoundDrawables()[0];
        if (drawableStart != null) {
            float textWidth = getPaint().measureText(getText().toString());
            float contentWidth = textWidth + drawableStart.getIntrinsicWidth() + getCompoundDrawablePadding();
            float available = getWidth() - getPaddingLeft() - getPaddingRight();
            canvas.save();
            // The shift is half the spare width: with 300 px available and 180 px of content
            // (text, drawable and padding), everything moves 60 px right; save and restore keep
            // the shift off later drawing.
            canvas.translate((available - contentWidth) / 2, 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
