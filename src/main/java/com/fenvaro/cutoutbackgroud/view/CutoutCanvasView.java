package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.graphics.Canvas;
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
 * The cutout editor's canvas: holds the layer elements, draws them in order with the handles of
 * the selected one, and passes touches to the selected element (a touch on another element selects
 * it; a touch on nothing clears the selection). While an element drags a handle it turns the
 * gestures off and gets the raw touches instead.
 */
public class CutoutCanvasView extends View implements ElementHost {
    // Editing state: elements draw their handles only in it.
    private static final int STATE_EDIT = 8;

    private final List<BaseElement> elements = new ArrayList<>();
    private final List<BaseElement> pending = new ArrayList<>();
    private BaseElement selected;
    private boolean gesturesEnabled = true;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public CutoutCanvasView(Context context) {
        this(context, null);
    }

    public CutoutCanvasView(Context context, AttributeSet attrs) {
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

    /**
     * Adds an element on top and selects it. It is laid out in the canvas now, or once the canvas
     * has a size; place runs right after (for a sticker, setting its bitmap).
     */
    public void addElement(BaseElement element, Runnable place) {
        elements.add(element);
        selected = element;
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

    public BaseElement getSelected() {
        return selected;
    }

    public List<BaseElement> getElements() {
        return elements;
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
        for (BaseElement element : elements) {
            element.draw(canvas);
        }
        if (selected != null) {
            selected.drawHandles(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN
                && (selected == null || !selected.containsPoint(event.getX(), event.getY()))) {
            selected = null;
            for (int i = elements.size() - 1; i >= 0; i--) {
                if (elements.get(i).containsPoint(event.getX(), event.getY())) {
                    selected = elements.get(i);
                    break;
                }
            }
        }
        if (selected != null) {
            BaseElement element = selected;
            if (gesturesEnabled) {
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
            }
            boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
            // A handle drag turned the gestures off: the element takes the raw touches, and the
            // lift turns them back on.
            if (!gesturesEnabled || end) {
                element.onTouchEvent(event);
            }
            if (end) {
                element.resetTouch(event);
            }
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
            selected = null;
        }
        invalidate();
    }
}
