package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import host.ElementHost;
import layer.element.BaseElement;

/**
 * The photo editor's layer of elements (stickers, texts, cutouts, free-mode pictures) over its
 * picture: it draws them in order with the handles of the selected one and passes touches to the
 * element they fall on. A touch on no element, or any touch while it cannot operate (the mosaic
 * brush is painting), goes through to the picture below. While an element drags a handle it turns
 * the gestures off and gets the raw touches instead.
 */
public class OperateView extends View implements ElementHost {
    // Editing state: elements draw their handles only in it.
    private static final int STATE_EDIT = 8;

    private final List<BaseElement> elements = new ArrayList<>();
    private final List<BaseElement> pending = new ArrayList<>();
    private BaseElement selected;
    private boolean canOperate = true;
    private boolean gesturesEnabled = true;
    private boolean touching;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnSelectListener selectListener;
    private final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap layer;
    private Canvas layerCanvas;

    /**
     * Told when a touch selects an element, or clears the selection with null.
     */
    public interface OnSelectListener {
        void onElementSelected(BaseElement element);
    }

    public OperateView(Context context) {
        this(context, null);
    }

    public OperateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return selected != null && selected.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return selected != null && selected.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return selected != null && selected.onSingleTapUp(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (selected != null) selected.onLongPress(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (selected != null) selected.onDoubleTap();
                return selected != null;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return selected != null && selected.onScale(detector);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return selected != null && selected.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (selected != null) selected.onScaleEnd(detector);
            }
        });
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Adds an element on top and selects it. It is laid out in the view now, or once the view has
     * a size; place runs right after (for a sticker, setting its bitmap).
     */
    public void addElement(BaseElement element, Runnable place) {
        elements.add(element);
        select(element);
        element.setNeedsCenter(true);
        if (getWidth() > 0 && getHeight() > 0) {
            element.layout(false, 0, 0, getWidth(), getHeight(), null, false);
            place.run();
        } else {
            pending.add(element);
            post(() -> {
                if (pending.remove(element)) {
                    element.layout(false, 0, 0, getWidth(), getHeight(), null, false);
                    place.run();
                }
            });
        }
        invalidate();
    }

    public List<BaseElement> getElements() {
        return elements;
    }

    public BaseElement getSelected() {
        return selected;
    }

    public void select(BaseElement element) {
        selected = element;
        if (selectListener != null) selectListener.onElementSelected(element);
        invalidate();
    }

    /**
     * While false, touches go through to the picture and no handles are drawn.
     */
    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
    }

    public boolean isCanOperate() {
        return canOperate;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * Draws the elements without handles, as into a saved picture; canvas is in this view's
     * coordinates.
     */
    public void drawElements(Canvas canvas) {
        canvas.drawBitmap(renderLayer(false), 0, 0, layerPaint);
    }

    // Elements set the canvas matrix outright (Canvas.setMatrix), so they are drawn into a layer
    // of this view's size, whose origin is this view's, and the layer is drawn onto the canvas.
    private Bitmap renderLayer(boolean handles) {
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        if (layer == null || layer.getWidth() != width || layer.getHeight() != height) {
            layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layer);
        }
        layer.eraseColor(Color.TRANSPARENT);
        for (BaseElement element : elements) {
            element.draw(layerCanvas);
        }
        if (handles && selected != null) {
            selected.drawHandles(layerCanvas);
        }
        return layer;
    }

    /**
     * Takes only an exact size (its frame gives it the editor's), so it never widens that frame.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : 0;
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : 0;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (BaseElement element : elements) {
            if (!pending.contains(element)) {
                element.layout(false, 0, 0, w, h, null, false);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(renderLayer(canOperate), 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (!canOperate) {
                return false;
            }
            if (selected == null || !selected.containsPoint(event.getX(), event.getY())) {
                BaseElement hit = null;
                for (int i = elements.size() - 1; i >= 0; i--) {
                    if (elements.get(i).containsPoint(event.getX(), event.getY())) {
                        hit = elements.get(i);
                        break;
                    }
                }
                if (hit == null) {
                    if (selected != null) select(null);
                    return false;
                }
                select(hit);
            }
            touching = true;
        }
        if (!touching || selected == null) {
            return false;
        }
        BaseElement element = selected;
        if (gesturesEnabled) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // A handle drag turned the gestures off: the element takes the raw touches, and the lift
        // turns them back on.
        if (!gesturesEnabled || end) {
            element.onTouchEvent(event);
        }
        if (end) {
            element.resetTouch(event);
            touching = false;
        }
        invalidate();
        return true;
    }

    @Override
    public int getState() {
        return STATE_EDIT;
    }

    @Override
    public void setGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    @Override
    public void removeElement(BaseElement element) {
        elements.remove(element);
        pending.remove(element);
        if (selected == element) {
            select(null);
        }
        invalidate();
    }
}
