package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The detail screen's download button: its text (for example "42%") over a bar that fills from
 * the left with the download progress.
 */
public class DownLoadProgressView extends AppCompatTextView {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public DownLoadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(0x5500C853);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rounded as the button's background, whose corners are half its height.
        canvas.drawRoundRect(0, 0, getWidth() * progress / 100f, getHeight(), getHeight() / 2f, getHeight() / 2f, progressPaint);
        super.onDraw(canvas);
    }
}
