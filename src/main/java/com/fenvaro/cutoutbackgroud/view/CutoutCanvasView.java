package com.fenvaro.cutoutbackgroud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.style.GradientConfig;
import app.sticker.StickerElement;
import app.sticker.TextLabel;
import cutout.ImageCutoutItem;
import cutout.TextCutoutItem;
import host.ElementHost;
import layer.element.BaseElement;
import layers.CutoutEntry;
import layers.LayerManager;

import photoeditor.plus.nuts.R;

/**
 * The cutout editor's canvas: holds the layer elements, draws them in order with the handles of
 * the selected one, and passes touches to the selected element (a touch on another element selects
 * it; a touch on nothing clears the selection). While an element drags a handle it turns the
 * gestures off and gets the raw touches instead.
 * The picture is the frame of the chosen width/height ratio in the middle of the canvas (the whole
 * canvas while no ratio is chosen): its background (none, a colour, a gradient or a picture, which
 * can be blurred) and a stencil's cover over the layers are drawn there, and render gives it as a
 * bitmap. As a LayerManager it lists the background and the layers, bottom first.
 */
public class CutoutCanvasView extends View implements ElementHost, LayerManager {
    // Editing state: elements draw their handles only in it.
    private static final int STATE_EDIT = 8;

    private final List<BaseElement> elements = new ArrayList<>();
    private final List<BaseElement> pending = new ArrayList<>();
    private final Map<BaseElement, CutoutEntry> entries = new HashMap<>();
    private long nextEntryId = 1;
    private BaseElement selected;
    private SelectionListener selectionListener;
    private boolean gesturesEnabled = true;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private final RectF frame = new RectF();
    private float ratio;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint tilePaint = new Paint();
    private int pictureColor = Color.TRANSPARENT;
    private GradientConfig gradient;
    private Bitmap picture;
    private Bitmap blurredPicture;
    private int blur;
    private Bitmap cover;
    private final CutoutEntry backgroundEntry = new CutoutEntry() {
        @Override
        public long getId() {
            return 0;
        }

        @Override
        public void apply() {
            invalidate();
        }
    };

    // Told when another layer (or none) becomes the selected one.
    public interface SelectionListener {
        void onSelectionChanged(BaseElement selected);
    }

    public CutoutCanvasView(Context context) {
        this(context, null);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    private void select(BaseElement element) {
        if (selected != element) {
            selected = element;
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(element);
            }
        }
    }

    public CutoutCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Bitmap tile = android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.ai_cutout_tile);
        if (tile != null) {
            tilePaint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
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

    public BaseElement getSelected() {
        return selected;
    }

    public void setSelected(BaseElement element) {
        select(element);
        invalidate();
    }

    public List<BaseElement> getElements() {
        return elements;
    }

    // The picture's width/height ratio; 0 or less gives the whole canvas.
    public void setRatio(float ratio) {
        this.ratio = ratio;
        updateFrame();
        invalidate();
    }

    public float getRatio() {
        return ratio;
    }

    public RectF getFrame() {
        return frame;
    }

    // No background: the picture is transparent where no layer covers it.
    public void clearPictureBackground() {
        pictureColor = Color.TRANSPARENT;
        gradient = null;
        picture = null;
        blurredPicture = null;
        cover = null;
        invalidate();
    }

    public void setPictureColor(int color) {
        clearPictureBackground();
        pictureColor = color;
    }

    public int getPictureColor() {
        return pictureColor;
    }

    public void setGradient(GradientConfig gradient) {
        clearPictureBackground();
        this.gradient = gradient;
    }

    // A picture behind the layers, cropped to fill the frame; a stencil's cover goes over them.
    public void setPicture(Bitmap picture, Bitmap cover) {
        clearPictureBackground();
        this.picture = picture;
        this.cover = cover;
        blurredPicture = blur > 0 && picture != null ? blur(picture, blur) : null;
    }

    public Bitmap getPicture() {
        return picture;
    }

    // Blurs the background picture by the given radius (0 for none).
    public void setBlur(int blur) {
        this.blur = blur;
        blurredPicture = blur > 0 && picture != null ? blur(picture, blur) : null;
        invalidate();
    }

    public int getBlur() {
        return blur;
    }

    // The layers' entry for the layer list; one per element, kept while the element lives.
    public CutoutEntry getEntry(BaseElement element) {
        CutoutEntry entry = entries.get(element);
        if (entry == null) {
            if (element instanceof StickerElement) {
                entry = new ImageCutoutItem(nextEntryId++, (StickerElement) element);
            } else if (element instanceof TextLabel) {
                entry = new TextCutoutItem(nextEntryId++, (TextLabel) element);
            }
            if (entry != null) {
                entries.put(element, entry);
            }
        }
        return entry;
    }

    @Override
    public List<CutoutEntry> getEntries() {
        List<CutoutEntry> list = new ArrayList<>();
        list.add(backgroundEntry);
        for (BaseElement element : elements) {
            CutoutEntry entry = getEntry(element);
            if (entry != null) {
                list.add(entry);
            }
        }
        return list;
    }

    // index counts the background as 0, as getEntries lists it.
    @Override
    public void moveLayer(CutoutEntry entry, int index) {
        for (BaseElement element : elements) {
            if (entries.get(element) == entry) {
                elements.remove(element);
                elements.add(Math.max(0, Math.min(elements.size(), index - 1)), element);
                invalidate();
                return;
            }
        }
    }

    public boolean isHidden(BaseElement element) {
        CutoutEntry entry = entries.get(element);
        if (entry instanceof ImageCutoutItem) {
            return ((ImageCutoutItem) entry).isHidden();
        }
        return entry instanceof TextCutoutItem && ((TextCutoutItem) entry).isHidden();
    }

    /**
     * The picture as it is saved: the frame's background, the shown layers and the cover, without
     * handles, drawn at the canvas's size (the layers set their own matrix on the canvas) and then
     * scaled so that its longer side is maxSize pixels.
     */
    public Bitmap render(int maxSize) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || frame.width() < 1 || frame.height() < 1) {
            return null;
        }
        Bitmap full = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(full);
        drawPicture(canvas, false);
        Bitmap picture = Bitmap.createBitmap(full, Math.round(frame.left), Math.round(frame.top),
                Math.min(width - Math.round(frame.left), Math.round(frame.width())),
                Math.min(height - Math.round(frame.top), Math.round(frame.height())));
        float scale = (float) maxSize / Math.max(picture.getWidth(), picture.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                Math.max(1, Math.round(picture.getHeight() * scale)), true);
        if (picture != full) {
            full.recycle();
        }
        if (scaled != picture) {
            picture.recycle();
        }
        return scaled;
    }

    private void drawPicture(Canvas canvas, boolean showTransparency) {
        int count = canvas.save();
        canvas.clipRect(frame);
        if (showTransparency) {
            canvas.drawRect(frame, tilePaint);
        }
        drawBackground(canvas);
        canvas.restoreToCount(count);
        for (BaseElement element : elements) {
            if (!isHidden(element)) {
                element.draw(canvas);
            }
        }
        if (cover != null) {
            count = canvas.save();
            canvas.clipRect(frame);
            drawFilled(canvas, cover);
            canvas.restoreToCount(count);
        }
    }

    private void drawBackground(Canvas canvas) {
        if (picture != null) {
            drawFilled(canvas, blurredPicture != null ? blurredPicture : picture);
        } else if (gradient != null && gradient.getColors() != null) {
            float y = frame.centerY();
            // The alignment says where the gradient starts: left runs left to right, right the
            // other way, centre top to bottom.
            LinearGradient shader;
            if ("center".equals(gradient.getAlignment())) {
                shader = new LinearGradient(frame.left, frame.top, frame.left, frame.bottom,
                        gradient.getColors(), gradient.getPositions(), Shader.TileMode.CLAMP);
            } else if ("right".equals(gradient.getAlignment())) {
                shader = new LinearGradient(frame.right, y, frame.left, y,
                        gradient.getColors(), gradient.getPositions(), Shader.TileMode.CLAMP);
            } else {
                shader = new LinearGradient(frame.left, y, frame.right, y,
                        gradient.getColors(), gradient.getPositions(), Shader.TileMode.CLAMP);
            }
            backgroundPaint.setShader(shader);
            canvas.drawRect(frame, backgroundPaint);
            backgroundPaint.setShader(null);
        } else if (pictureColor != Color.TRANSPARENT) {
            backgroundPaint.setColor(pictureColor);
            canvas.drawRect(frame, backgroundPaint);
        }
    }

    // Draws the bitmap scaled to cover the frame, centred.
    private void drawFilled(Canvas canvas, Bitmap bitmap) {
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2f,
                frame.centerY() - bitmap.getHeight() * scale / 2f);
        canvas.drawBitmap(bitmap, matrix, backgroundPaint);
    }

    // A box blur of the given radius over a copy scaled down to at most 256 pixels a side.
    private static Bitmap blur(Bitmap source, int radius) {
        float scale = Math.min(1f, 256f / Math.max(source.getWidth(), source.getHeight()));
        int w = Math.max(1, Math.round(source.getWidth() * scale));
        int h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(1, Math.round(radius * scale));
        pixels = boxBlur(boxBlur(pixels, w, h, r, true), w, h, r, false);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static int[] boxBlur(int[] in, int w, int h, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += p >>> 24;
                    red += (p >> 16) & 0xFF;
                    green += (p >> 8) & 0xFF;
                    blue += p & 0xFF;
                    n++;
                }
                int value = ((a / n) << 24) | ((red / n) << 16) | ((green / n) << 8) | (blue / n);
                if (horizontal) {
                    out[line * w + i] = value;
                } else {
                    out[i * w + line] = value;
                }
            }
        }
        return out;
    }

    private void updateFrame() {
        int w = getWidth();
        int h = getHeight();
        if (ratio <= 0 || w == 0 || h == 0) {
            frame.set(0, 0, w, h);
            return;
        }
        float fw = w;
        float fh = w / ratio;
        if (fh > h) {
            fh = h;
            fw = h * ratio;
        }
        frame.set((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFrame();
        for (BaseElement element : elements) {
            if (!pending.contains(element)) {
                element.layout(false, 0, 0, w, h, null, false);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPicture(canvas, true);
        if (selected != null && !isHidden(selected)) {
            selected.drawHandles(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN
                && (selected == null || isHidden(selected)
                        || !selected.containsPoint(event.getX(), event.getY()))) {
            BaseElement touched = null;
            for (int i = elements.size() - 1; i >= 0; i--) {
                if (!isHidden(elements.get(i)) && elements.get(i).containsPoint(event.getX(), event.getY())) {
                    touched = elements.get(i);
                    break;
                }
            }
            select(touched);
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
        entries.remove(element);
        if (selected == element) {
            select(null);
        }
        invalidate();
    }
}
