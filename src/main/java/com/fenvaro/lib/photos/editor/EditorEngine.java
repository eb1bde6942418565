/*
 * Holds the editor's pictures, their unit slots with one pan per slot, the shared border settings
 * and the mosaic stroke history, and turns them into drawing and touch handling for the view it
 * refreshes. The view sets the size through layout or attach, then calls draw and onTouch. Every
 * change to the picture ends in invalidate, which refreshes the view. Pixel slot rectangles are
 * recomputed from bounds on every draw, hit test and pan, so touches map correctly only after a
 * size is set. Strokes are kept in pixels of the selected slot's picture and reach it only through
 * commitStrokes.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.layer2.BackgroundLayer;
import app.layer2.BorderParams;
import app.res.LayerHost;
import edit.ImageLayer;
import mosaic.MosaicParams;
import v4.EditorDelegate;
import x4.Refreshable;

/**
 * Draws the photo editor's picture in com.fenvaro.layerlib.EditorView: the background layer, the
 * pictures in the slots of the current layout with the collage borders and corner radius, an
 * optional poster cover over them, and the mosaic strokes being painted on the selected picture.
 * Touches pan the touched picture inside its slot, or paint while the mosaic brush is active.
 * Slots are rectangles of the canvas in 0..1 coordinates; render draws the same at any size, so
 * saving gets the on-screen picture at the output size.
 */
class EditorEngine implements EditorDelegate, LayerHost {

    /**
     * Told when a touch selects a slot and when the painted strokes change.
     */
    interface Listener {
        /**
         * Called on a touch-down outside brush mode with the slot slotAt found, after selectedSlot
         * has been set to it.
         */
        void onSlotSelected(int index);

        /**
         * Called only when a brush stroke ends and joins the undo list; undo, redo, clear and
         * commit do not call it.
         */
        void onStrokesChanged();
    }

    private final Context context;
    /**
     * Refreshed by invalidate after each change that alters the drawn picture.
     */
    private final Refreshable view;
    /**
     * Drawn first, scaled from its own size to the render area; this engine is passed as its host.
     */
    private final BackgroundLayer background;
    /**
     * The same object the border panel edits through getBorder; render and slotRect read it each
     * time, so changes show on the next refresh.
     */
    private final BorderParams border = new BorderParams();
    /**
     * May hold fewer pictures than there are slots, because pictureOf wraps the slot index around
     * the picture count.
     */
    private final List<Bitmap> pictures = new ArrayList<>();
    /**
     * Own copies of the unit rectangles given to setSlots, as fractions of the canvas.
     */
    private final List<RectF> slots = new ArrayList<>();
    // Pan of each slot's picture, as a fraction of the slot size.
    private final List<float[]> pans = new ArrayList<>();
    /**
     * View size with its origin at 0,0, set by layout or attach; draw, slotAt, pan and the brush's
     * touch-down all size the slots from it.
     */
    private final RectF bounds = new RectF();
    /**
     * Bitmap filtering smooths the pictures when they are scaled into their slots.
     */
    private final Paint picturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Listener listener;
    /**
     * Drawn last over the whole area, stretched to it whatever its own aspect ratio.
     */
    private Bitmap cover;
    /**
     * The slot the mosaic brush paints and commitStrokes replaces; setSlots resets it to 0 when it
     * no longer exists.
     */
    private int selectedSlot;

    // Mosaic brush state.
    private boolean brushActive;
    /**
     * Read only when a stroke starts, so switching mid-stroke changes only the next stroke.
     */
    private boolean eraser;
    /**
     * While true, the selected slot shows its picture without the strokes.
     */
    private boolean comparing;
    /**
     * In view pixels; converted to picture pixels when each stroke starts.
     */
    private float brushSize = 30f;
    /**
     * Sets the block size of the generated mosaic in patternFor.
     */
    private int degree = 10;
    private MosaicParams mosaicParams = new MosaicParams();
    /**
     * Cached mosaic; set to null whenever the pictures, the degree or the mosaic params change, so
     * the next draw builds it again.
     */
    private Bitmap pattern;
    /**
     * Finished strokes in picture pixels of the selected picture, oldest first; the last one is
     * the next to undo.
     */
    private final List<ImageLayer> strokes = new ArrayList<>();
    /**
     * Redo stack, filled by undoStroke and cleared when a new stroke ends.
     */
    private final List<ImageLayer> undone = new ArrayList<>();
    /**
     * The stroke under the finger; non-null only between a brush touch-down and the matching up or
     * cancel.
     */
    private ImageLayer currentStroke;
    /**
     * Maps view pixels to pixels of the selected picture; computed once at touch-down and reused
     * for every point of that stroke.
     */
    private final Matrix inverse = new Matrix();

    // Touch state for panning.
    private int touchSlot = -1;
    /**
     * Previous touch position, so each move pans by the distance since the last event.
     */
    private float lastX;
    private float lastY;

    EditorEngine(Context context, Refreshable view) {
        this.context = context;
        this.view = view;
        this.background = new BackgroundLayer(context, this);
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    BackgroundLayer getBackground() {
        return background;
    }

    BorderParams getBorder() {
        return border;
    }

    List<Bitmap> getPictures() {
        return pictures;
    }

    List<RectF> getSlots() {
        return slots;
    }

    /**
     * Replaces the pictures without touching slots or pans and without a redraw; the cached
     * pattern goes because it was built from the old pictures.
     */
    void setPictures(List<Bitmap> bitmaps) {
        pictures.clear();
        pictures.addAll(bitmaps);
        pattern = null;
    }

    /**
     * Replaces the slots; slot i shows picture i modulo the picture count, centred.
     */
    void setSlots(List<RectF> unitSlots) {
        slots.clear();
        pans.clear();
        for (RectF slot : unitSlots) {
            slots.add(new RectF(slot));
            // Each slot starts centred, pan 0,0, so any layout change drops earlier panning.
            pans.add(new float[2]);
        }
        if (selectedSlot >= slots.size()) {
            selectedSlot = 0;
        }
        invalidate();
    }

    void setCover(Bitmap cover) {
        this.cover = cover;
        invalidate();
    }

    int getSelectedSlot() {
        return selectedSlot;
    }

    Bitmap pictureOf(int slot) {
        // Example: with 3 pictures slot 4 shows picture 4 % 3 = 1.
        return pictures.isEmpty() ? null : pictures.get(slot % pictures.size());
    }

    void replacePicture(int slot, Bitmap bitmap) {
        if (!pictures.isEmpty()) {
            // Goes through the same modulo, so every slot that shows that picture gets the new
            // one.
            pictures.set(slot % pictures.size(), bitmap);
        }
        pattern = null;
        invalidate();
    }

    // -------------------------------------------------------------------------------- drawing

    @Override
    public void draw(Canvas canvas) {
        // On screen the area is the view size; render is called with another size when saving.
        render(canvas, bounds.width(), bounds.height(), true);
    }

    /**
     * Draws the whole picture into a width x height area at the canvas origin; showStrokes adds
     * the mosaic strokes not yet committed.
     */
    void render(Canvas canvas, float width, float height, boolean showStrokes) {
        // Before the first layout the size is 0 and nothing is drawn.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Math.max(1f, ...) keeps the scale finite when the background has no size yet.
        float scaleX = width / Math.max(1f, background.getWidth());
        float scaleY = height / Math.max(1f, background.getHeight());
        // save and restore keep the background's scale from reaching the slots drawn after it.
        canvas.save();
        canvas.scale(scaleX, scaleY);
        background.drawLayer(canvas);
        canvas.restore();
        for (int i = 0; i < slots.size(); i++) {
            Bitmap picture = pictureOf(i);
            if (picture == null) {
                continue;
            }
            RectF rect = slotRect(i, width, height);
            // The fillet is scaled to a 250th of the shorter side: fillet 10 on a 1000 x 800 area
            // gives 10 * 800 / 250 = 32 px.
            float radius = border.getFilletRadius() * Math.min(width, height) / 250f;
            canvas.save();
            // The rounded clip hides the part of the centre-cropped picture that overflows the
            // slot.
            Path clip = new Path();
            clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
            Matrix matrix = pictureMatrix(i, picture, rect);
            // After concat the picture is drawn in its own pixels, so strokes stored in picture
            // pixels land on the same spot at any render size.
            canvas.concat(matrix);
            canvas.drawBitmap(picture, 0, 0, picturePaint);
            // Strokes show only on the selected slot, and never when render is called with
            // showStrokes false, as for saving.
            if (showStrokes && i == selectedSlot && !comparing) {
                drawStrokes(canvas, picture);
            }
            canvas.restore();
        }
        if (cover != null) {
            canvas.drawBitmap(cover, null, new RectF(0, 0, width, height), picturePaint);
        }
    }

    /**
     * Slot i in pixels of a width x height canvas: the outer border is kept free around all
     * slots, and half the inner border on each side that meets another slot.
     */
    RectF slotRect(int i, float width, float height) {
        // One border unit is a 500th of the shorter side: on 1000 x 800 it is 1.6 px, so an outer
        // width of 10 makes a 16 px margin.
        float unit = Math.min(width, height) / 500f;
        float outer = border.getOuterWidth() * unit;
        // The outer margin applies whether or not the border is visible; only the inner gap drops
        // to 0.
        float inner = border.isBorderVisible() ? border.getInnerWidth() * unit : 0f;
        RectF slot = slots.get(i);
        float innerWidth = width - 2 * outer;
        float innerHeight = height - 2 * outer;
        RectF rect = new RectF(outer + slot.left * innerWidth, outer + slot.top * innerHeight,
                outer + slot.right * innerWidth, outer + slot.bottom * innerHeight);
        // Only edges that are not on the canvas edge give up half the gap, so two neighbours
        // together leave one full inner width: slots ending and starting at 0.5 with inner 10 at
        // 1.6 px per unit each lose 8 px, a 16 px gap.
        if (slot.left > 0) rect.left += inner / 2;
        if (slot.top > 0) rect.top += inner / 2;
        if (slot.right < 1) rect.right -= inner / 2;
        if (slot.bottom < 1) rect.bottom -= inner / 2;
        return rect;
    }

    // Centre-crop of the picture into the slot, moved by the slot's pan.
    private Matrix pictureMatrix(int i, Bitmap picture, RectF rect) {
        // The larger ratio makes the picture cover the slot: a 400 x 200 picture in a 100 x 100
        // slot gets max(0.25, 0.5) = 0.5, becomes 200 x 100 and overflows 100 px across, so dx
        // starts 50 px left of the slot.
        float scale = Math.max(rect.width() / picture.getWidth(), rect.height() / picture.getHeight());
        float[] pan = pans.get(i);
        float dx = rect.left + (rect.width() - picture.getWidth() * scale) / 2 + pan[0] * rect.width();
        float dy = rect.top + (rect.height() - picture.getHeight() * scale) / 2 + pan[1] * rect.height();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        return matrix;
    }

    private void drawStrokes(Canvas canvas, Bitmap picture) {
        // Nothing to paint, so no pattern is built.
        if (strokes.isEmpty() && currentStroke == null) {
            return;
        }
        // The brush tiles the mosaic pattern and the eraser paints the unchanged picture, so
        // erasing brings back the original pixels; both shaders sit in picture pixels because of
        // the canvas matrix.
        Paint brush = strokePaint(new BitmapShader(patternFor(picture), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        Paint eraserPaint = strokePaint(new BitmapShader(picture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // A copy, so the live stroke draws last without being added to the history.
        List<ImageLayer> all = new ArrayList<>(strokes);
        if (currentStroke != null) {
            all.add(currentStroke);
        }
        for (ImageLayer stroke : all) {
            Paint paint = stroke.isEraser() ? eraserPaint : brush;
            // Each stroke keeps the width it got at its start, already in picture pixels.
            paint.setStrokeWidth(stroke.getWidth());
            canvas.drawPath(stroke.toPath(), paint);
        }
    }

    private static Paint strokePaint(Shader shader) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setShader(shader);
        return paint;
    }

    /**
     * The mosaic the brush reveals: a downloaded pattern image as it is, or the picture in blocks
     * whose size follows the degree; style 1 makes the blocks wide and style 2 tall.
     */
    private Bitmap patternFor(Bitmap picture) {
        // Built once and reused for every stroke and frame until something clears it.
        if (pattern != null) {
            return pattern;
        }
        String path = mosaicParams.getPath();
        // A pattern file from the params is used as a tile at its own size; if it cannot be
        // decoded, the generated mosaic is used.
        if (path != null && !path.isEmpty()) {
            pattern = decodeFile(path);
            if (pattern != null) {
                return pattern;
            }
        }
        // Block size is the longer side times (degree + 5) / 1000, at least 2: a 1600 px picture
        // at degree 10 gets 1600 * 15 / 1000 = 24 px blocks.
        int block = Math.max(2, Math.round(Math.max(picture.getWidth(), picture.getHeight()) * (degree + 5) / 1000f));
        int blockWidth = block;
        int blockHeight = block;
        if (mosaicParams.getLayer() == 1) {
            blockWidth = block * 2;
        } else if (mosaicParams.getLayer() == 2) {
            blockHeight = block * 2;
        }
        // Shrinking and enlarging again without filtering gives hard-edged blocks: 1600 x 1200
        // with 24 px blocks goes to 66 x 50 and back; Math.max(1, ...) keeps one pixel for tiny
        // pictures.
        Bitmap small = Bitmap.createScaledBitmap(picture, Math.max(1, picture.getWidth() / blockWidth),
                Math.max(1, picture.getHeight() / blockHeight), false);
        pattern = Bitmap.createScaledBitmap(small, picture.getWidth(), picture.getHeight(), false);
        return pattern;
    }

    /**
     * Decodes a picture file (read as a stream); null when it cannot be read.
     */
    static Bitmap decodeFile(String path) {
        // The stream closes in every case; data that does not decode also gives null, from
        // decodeStream.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------------- mosaic brush

    void setBrushActive(boolean active) {
        this.brushActive = active;
        invalidate();
    }

    boolean isBrushActive() {
        return brushActive;
    }

    void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    void setComparing(boolean comparing) {
        this.comparing = comparing;
        invalidate();
    }

    void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    void setDegree(int degree) {
        this.degree = degree;
        pattern = null;
        invalidate();
    }

    void setMosaicParams(MosaicParams params) {
        this.mosaicParams = params;
        pattern = null;
        invalidate();
    }

    List<ImageLayer> getStrokes() {
        return strokes;
    }

    /**
     * Undoes the last stroke; returns the history state of the panel's buttons.
     */
    int undoStroke() {
        // The stroke moves to the redo stack rather than being dropped.
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
        return historyState();
    }

    int redoStroke() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
        return historyState();
    }

    /**
     * 1 redo only, 2 undo only, 3 neither, 0 both.
     */
    int historyState() {
        boolean canUndo = !strokes.isEmpty();
        boolean canRedo = !undone.isEmpty();
        if (canUndo && canRedo) return 0;
        if (canUndo) return 2;
        if (canRedo) return 1;
        return 3;
    }

    void clearStrokes() {
        // Also drops the redo stack, the live stroke and the cached pattern.
        strokes.clear();
        undone.clear();
        currentStroke = null;
        pattern = null;
        invalidate();
    }

    /**
     * Paints the strokes into the selected picture, which is replaced by the result.
     */
    void commitStrokes() {
        // The copy is mutable ARGB_8888 and is painted through a plain canvas, so the stroke
        // coordinates in picture pixels apply directly.
        Bitmap picture = pictureOf(selectedSlot);
        if (picture != null && !strokes.isEmpty()) {
            Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            // The eraser draws from the original picture, so erased parts keep its pixels in the
            // result.
            drawStrokes(canvas, picture);
            replacePicture(selectedSlot, result);
        }
        // Runs even when nothing was painted, so the stroke and redo history is gone after every
        // commit.
        clearStrokes();
    }

    // ------------------------------------------------------------------------------ touches

    @Override
    public boolean onTouch(MotionEvent event, boolean swipeEnabled, boolean pinchEnabled) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // -1 when the touch is outside every slot.
                touchSlot = slotAt(x, y);
                lastX = x;
                lastY = y;
                if (touchSlot >= 0 && !brushActive) {
                    selectedSlot = touchSlot;
                    if (listener != null) listener.onSlotSelected(touchSlot);
                }
                // In brush mode the stroke always goes to the selected slot, whichever slot the
                // finger is on.
                if (brushActive && slots.size() > 0) {
                    Bitmap picture = pictureOf(selectedSlot);
                    if (picture != null) {
                        RectF rect = slotRect(selectedSlot, bounds.width(), bounds.height());
                        // The inverse of the slot's draw matrix turns view pixels into picture
                        // pixels.
                        pictureMatrix(selectedSlot, picture, rect).invert(inverse);
                        // mapRadius turns the view-pixel brush size into picture pixels: a picture
                        // drawn at half size gives an inverse scale of 2, so a brush of 30 becomes
                        // 60.
                        float scale = inverse.mapRadius(brushSize);
                        currentStroke = new ImageLayer(scale, eraser);
                        addPoint(x, y);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    addPoint(x, y);
                } else if (touchSlot >= 0 && !brushActive) {
                    pan(touchSlot, x - lastX, y - lastY);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both keep the stroke; a new stroke clears the redo stack, as usual
                // for undo history.
                if (currentStroke != null) {
                    strokes.add(currentStroke);
                    undone.clear();
                    currentStroke = null;
                    if (listener != null) listener.onStrokesChanged();
                }
                // Ends panning until the next touch-down.
                touchSlot = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void addPoint(float x, float y) {
        float[] point = {x, y};
        inverse.mapPoints(point);
        currentStroke.addPoint(point[0], point[1]);
    }

    int slotAt(float x, float y) {
        // Searched from the last slot, so a later slot wins where slots overlap.
        for (int i = slots.size() - 1; i >= 0; i--) {
            if (slotRect(i, bounds.width(), bounds.height()).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    // Moves the picture by dx, dy pixels, as far as it still covers its slot.
    private void pan(int slot, float dx, float dy) {
        Bitmap picture = pictureOf(slot);
        if (picture == null) {
            return;
        }
        RectF rect = slotRect(slot, bounds.width(), bounds.height());
        // Same scale as pictureMatrix; the largest pan is half the overflow as a fraction of the
        // slot, so the picture edge never enters the slot.
        float scale = Math.max(rect.width() / picture.getWidth(), rect.height() / picture.getHeight());
        // Example: a 400 x 200 picture in a 100 x 100 slot is 200 x 100 at scale 0.5, so maxX =
        // (200 - 100) / 2 / 100 = 0.5 and maxY = 0, panning only sideways.
        float maxX = (picture.getWidth() * scale - rect.width()) / 2 / rect.width();
        float maxY = (picture.getHeight() * scale - rect.height()) / 2 / rect.height();
        float[] pan = pans.get(slot);
        pan[0] = Math.max(-maxX, Math.min(maxX, pan[0] + dx / rect.width()));
        pan[1] = Math.max(-maxY, Math.min(maxY, pan[1] + dy / rect.height()));
    }

    // ------------------------------------------------------------------------------- layout

    @Override
    public void layout(RectF layoutRect, RectF designRect, RectF cropRect, boolean useCropRect) {
        setSize(layoutRect.width(), layoutRect.height());
    }

    @Override
    public void attach(boolean changed, int left, int top, int right, int bottom, boolean useCropRect) {
        setSize(right - left, bottom - top);
    }

    private void setSize(float width, float height) {
        bounds.set(0, 0, width, height);
        // The background gets its own copy, so later changes to bounds do not move it.
        RectF layerBounds = new RectF(bounds);
        background.setBounds(layerBounds, null, null, false);
    }

    @Override
    public void setWhiteBalanceMode(boolean whiteBalanceMode) {
    }

    @Override
    public void applyWhiteBalance() {
    }

    @Override
    public void invalidate() {
        view.refresh();
    }
}
