/*
 * Sizes the view to a target aspect ratio inside the space its parent offers, then hands drawing,
 * touch and layout geometry to an attached EditorDelegate and keeps a LayerOverlay's bounds in
 * step. Each measure pass runs computeSize, which picks the ratio and calls fitEditorSize to set
 * editorWidth and editorHeight. onMeasure reports that size, and onLayout passes it on as
 * layoutRect together with designRect and cropRect. Setters that change the ratio or the
 * final-save state call requestLayout so the next pass recomputes the size, while setFinalSize
 * pins a size that fitEditorSize then leaves alone.
 */
package com.fenvaro.layerlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import v4.EditorDelegate;

import x4.LayerOverlay;
import x4.Refreshable;

import x9.DimenIds;

public class EditorView extends View implements Refreshable {
    private boolean gestureShielded;

    private EditorDelegate editor;

    private LayerOverlay layerOverlay;

    private int editorWidth;

    private int editorHeight;

    private int maxHeight;

    private int maxWidth;

    private boolean exchangeMode;

    private boolean whiteBalanceMode;

    /**
     * Default only: the three-argument constructor replaces it with a dimension resource, and
     * computeSize subtracts it from both sides of each axis.
     */
    private int padding = 5;

    private float startRatio = 0.f;

    /**
     * A non-zero value overrides the ratio taken from designRect or cropRect in computeSize, and
     * setRadio(0) returns to the rect ratio.
     */
    private float radio = 0.f;

    private boolean layoutDisabled;

    private boolean useCropRect = false;

    public static final RectF UNIT_RECT = new RectF(0, 0, 1, 1);

    private boolean swipeEnabled = false;

    private boolean pinchEnabled = true;

    private VelocityTracker velocityTracker;

    private boolean laidOut;

    /**
     * With no radio set and useCropRect false, this rect gives the ratio 720 / 1280 = 0.5625, so
     * the view is measured as a portrait area.
     */
    private RectF designRect = new RectF(0, 0, 720, 1280);

    /**
     * cropRect and layoutRect start as copies of UNIT_RECT, so changing them leaves the shared
     * constant untouched.
     */
    private RectF cropRect = new RectF(UNIT_RECT);

    private RectF layoutRect = new RectF(UNIT_RECT);

    private boolean rotateView;

    private int screenHeight = 0;

    /**
     * While true, fitEditorSize keeps editorWidth and editorHeight as set by setFinalSize instead
     * of refitting them.
     */
    private boolean finalSave = false;

    public EditorView(Context context) {
        this(context, null);
    }

    /**
     * Compute dimension of edit view
     */
    private void computeSize(int widthMeasureSpec, int heightMeasureSpec) {
        // These locals shadow the maxWidth and maxHeight fields, which only onDraw fills from the
        // canvas limits; for example, a width spec of 1080 with padding 5 gives 1070.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - padding * 2;
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - padding * 2;
        if (maxHeight <= 0) {
            // A zero-height spec falls back to screenHeight when it was set, or else to the
            // available width, which makes the bound square.
            maxHeight = screenHeight > 0 ? screenHeight : maxWidth;
        }

        float width;
        float height;
        if (useCropRect) {
            RectF rect = cropRect;
            width = rect.width();
            height = rect.height();
        } else {
            RectF rect = designRect;
            width = rect.width();
            height = rect.height();
        }

        float ratio = width / height;

        // Traced with the default design rect: width 1070 and height 1910 give 1910 * 0.5625 =
        // 1074 wide, which exceeds 1070, so the portrait branch settles on 1070 by 1902.
        fitEditorSize(maxWidth, maxHeight, radio != 0f ? radio : ratio);
    }

    /**
     * Fit the editor size into the given bounds keeping the aspect ratio
     */
    private void fitEditorSize(int w, int h, float radio) {
        if (!finalSave) {
            // Example for the landscape branch: w 1070, h 600 and radio 1.78 give a height of 601,
            // which is over 600, so the size becomes 600 high and (int)(600 * 1.78) = 1068 wide.
            if (radio > 1) {
                // landscape
                editorWidth = w;
                editorHeight = (int) (w / radio);
                if (editorHeight > h) {
                    editorHeight = h;
                    editorWidth = (int) (h * radio);
                }
            } else if (radio == 1) {
                // square
                if (w >= h) {
                    editorWidth = h;
                    editorHeight = h;
                } else {
                    editorWidth = w;
                    editorHeight = w;
                }
            } else {
                // portrait
                editorHeight = h;
                editorWidth = (int) (h * radio);
                if (editorWidth > w) {
                    editorWidth = w;
                    editorHeight = (int) (w * 1 / radio);
                }
            }
        }
        // Logs on every pass, including when finalSave skips the fit.
        Log.e("EditorView", "getFinalBitmap mEditorWidth =" + editorWidth + " mEditorHeight=" + editorHeight);
    }

    public Bitmap getFinalBitmap() {
        return null;
    }

    @Override
    public void refresh() {
        // postInvalidate queues a redraw and may be called off the UI thread, so callers of
        // refresh need not be on the main thread.
        postInvalidate();
    }

    public void setFinalSize(int editorWidth, int editorHeight) {
        // Setting finalSave first makes the requested layout keep these values rather than refit
        // them; setFinalSave(false) restores fitting.
        this.finalSave = true;
        this.editorWidth = editorWidth;
        this.editorHeight = editorHeight;
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public int getEditorHeight() {
        return editorHeight;
    }

    public int getEditorWidth() {
        return editorWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            // Records the largest bitmap this canvas accepts, which getMaxWidth and getMaxHeight
            // then return; both stay 0 until the first draw.
            maxHeight = canvas.getMaximumBitmapHeight();
            maxWidth = canvas.getMaximumBitmapWidth();
        }

        EditorDelegate editor = this.editor;
        if (editor != null) {
            editor.draw(canvas);
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            event.getAction();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!layoutDisabled) {
            // Marks that a layout has happened, so setEditor and setLayerOverEditor size anything
            // set after this point at once.
            if (!laidOut)
                laidOut = true;
            layoutRect.set(0, 0, editorWidth, editorHeight);
            EditorDelegate editor = this.editor;
            if (editor != null) {
                editor.layout(layoutRect, designRect, cropRect, useCropRect);
            }

            // rotateView is a one-shot request: it forces the overlay resize once even while the
            // crop rect is in use, and is then cleared.
            if ((!useCropRect || rotateView) && layerOverlay != null) {
                layerOverlay.setBounds(0, 0, editorWidth, editorHeight);
                rotateView = false;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super must run first; while layoutDisabled is set its measurement stands, and otherwise
        // it is replaced by the fitted editor size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!layoutDisabled) {
            computeSize(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(editorWidth, editorHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A shielded view consumes every touch without passing it to the delegate.
        if (gestureShielded)
            return true;
        EditorDelegate editor = this.editor;
        // Passes the fixed swipe (off) and pinch (on) flags, and the delegate's return decides
        // whether the gesture is consumed.
        if (editor != null)
            return editor.onTouch(event, swipeEnabled, pinchEnabled);
        return false;
    }

    public void setEditor(EditorDelegate editor) {
        if (laidOut && editor != null) {
            // A delegate set after the first layout is attached at once with the current view
            // size; before that it is only stored and gets its geometry from onLayout.
            editor.attach(true, 0, 0, getWidth(), getHeight(), useCropRect);
        }
        this.editor = editor;
    }

    public void setExchangeMode(boolean exchangeMode) {
        this.exchangeMode = exchangeMode;
        requestLayout();
    }

    public void setFinalSave(boolean finalSave) {
        this.finalSave = finalSave;
        requestLayout();
    }

    public void setLayerOverEditor(LayerOverlay layerOverlay) {
        if (laidOut && layerOverlay != null) {
            // Follows the same rule as setEditor: after the first layout, the overlay is bounded
            // to the current size immediately.
            layerOverlay.setBounds(0, 0, getWidth(), getHeight());
        }
        this.layerOverlay = layerOverlay;
    }

    public void setRadio(float radio) {
        this.radio = radio;
        requestLayout();
    }

    public void setRotateView(boolean rotateView) {
        // Unlike the other setters, this one does not request layout, so the flag takes effect at
        // the next onLayout.
        this.rotateView = rotateView;
    }

    public void setScreenHeight(int screenHeight) {
        // Read only by computeSize when the height spec is zero, and no relayout is requested
        // here.
        this.screenHeight = screenHeight;
    }

    public void setShieldGesture(boolean shieldGesture) {
        this.gestureShielded = shieldGesture;
    }

    public void setWBalanceMode(boolean whiteBalanceMode) {
        this.whiteBalanceMode = whiteBalanceMode;
        EditorDelegate editor = this.editor;
        if (editor != null) {
            // The mode is forwarded and applied at once; with no delegate it is only stored.
            editor.setWhiteBalanceMode(whiteBalanceMode);
            editor.applyWhiteBalance();
        }
    }

    public EditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Below API 28 the view draws with a software layer.
        if (Build.VERSION.SDK_INT < 28) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        padding = getResources().getDimensionPixelSize(DimenIds.PADDING);
        // The tracker obtained here is recycled and cleared in onDetachedFromWindow.
        velocityTracker = VelocityTracker.obtain();
    }
}
