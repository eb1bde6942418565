/*
 * Holds a mask bitmap of the picture's size in which opaque pixels mark what is kept; it starts
 * fully white on each setBitmap or reset. Touches build a Path in picture coordinates. On lift,
 * applyStroke pushes a copy of the mask on the undo stack and then either replaces the mask with
 * the filled path or paints the brush into it. onDraw composes the picture with the mask in a
 * layer, and save does the same off screen, cropped to keptBounds. undo and redo swap whole mask
 * bitmaps between the stacks and the mask field.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutout.view.DetailView;

import java.util.ArrayList;
import java.util.List;

/**
 * The hand cutout of the photo editor: a mask over the picture says what is kept. Mode 0 (manual)
 * keeps what the finger encircles, mode 1 (eraser) takes away under the brush, mode 3 (repair)
 * brings back under the brush; mode 2 belongs to the shape view. The brush is drawn offset from
 * the finger (setOffset, negative is above) with a soft edge (setGradientWidth). Every stroke is
 * a step of the undo history. save cuts the picture to the mask, crops it to what is kept and
 * reports the PNG through the CutoutViewListener.
 */
public class EditorCutoutView extends DetailView {
    /**
     * At most this many undo steps; the oldest copy is dropped, so after 21 strokes the first can
     * no longer be undone.
     */
    private static final int MAX_HISTORY = 20;

    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * DST_IN keeps the destination (the picture) only where this paint's source, the mask, has
     * alpha, scaled by that alpha.
     */
    private final Paint maskInPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Bitmap> undoStack = new ArrayList<>();
    private final List<Bitmap> redoStack = new ArrayList<>();
    private final Path stroke = new Path();
    private CutoutViewListener listener;
    private CutoutParameter cutoutParameter;
    /**
     * Same size as the picture: alpha 0 pixels are taken away and alpha 255 pixels kept, with soft
     * brush edges in between.
     */
    private Bitmap mask;
    private Bitmap maskBackground;
    private boolean showMaskBackground;
    private int operateMode;
    private float paintSize = 25f;
    private float offset;
    /**
     * Blur radius in view pixels; applyStroke converts it to picture pixels, and 0 gives a hard
     * edge.
     */
    private int gradientWidth;
    private boolean drawMode = true;
    private boolean useAi;
    /**
     * While true, touches are ignored; the save report sets it back to false.
     */
    private boolean saving;
    private boolean showPoint;
    /**
     * Set by any applied stroke and cleared only by reset, so undoing every stroke still leaves it
     * true.
     */
    private boolean changed;
    private boolean touching;
    /**
     * -1 means no touch yet; onDraw then centres the brush circle in the view.
     */
    private float pointX = -1;
    private float pointY = -1;
    private int shapeTitlePosition;
    private int shapePosition;

    public EditorCutoutView(Context context) {
        this(context, null);
    }

    public EditorCutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(4f);
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStrokeWidth(3f);
    }

    public void setCutoutViewListener(CutoutViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        if (bitmap != null) {
            // A new picture gets a fresh all-kept mask and no history; a null picture leaves the
            // mask and history as they were.
            mask = fullMask(bitmap);
            undoStack.clear();
            redoStack.clear();
        }
    }

    private static Bitmap fullMask(Bitmap bitmap) {
        Bitmap full = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // White is opaque, so every pixel starts kept.
        full.eraseColor(Color.WHITE);
        return full;
    }

    public boolean isReady() {
        return bitmap != null && mask != null;
    }

    public void setUseAi(boolean useAi) {
        this.useAi = useAi;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setOperateMode(int operateMode) {
        this.operateMode = operateMode;
    }

    public void setPaintSize(float paintSize) {
        this.paintSize = paintSize;
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setGradientWidth(int gradientWidth) {
        this.gradientWidth = gradientWidth;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
        invalidate();
    }

    public void refreshPaintPoint() {
        invalidate();
    }

    public void setShapeTitlePosition(int shapeTitlePosition) {
        this.shapeTitlePosition = shapeTitlePosition;
    }

    public void setShapePosition(int shapePosition) {
        this.shapePosition = shapePosition;
    }

    public void setSave(boolean saving) {
        this.saving = saving;
    }

    /**
     * An earlier session's parameter; it is handed back, updated, by getCutoutParameter.
     */
    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        this.cutoutParameter = cutoutParameter;
    }

    /**
     * With show, the taken-away part shows the given tile instead of the view behind.
     */
    public void setMaskBackground(Bitmap background, boolean show) {
        this.maskBackground = background;
        this.showMaskBackground = show;
        invalidate();
    }

    // ------------------------------------------------------------------------------ history

    private void pushHistory() {
        // The copy is what undo restores, because brush strokes paint into the current mask in
        // place.
        undoStack.add(mask.copy(Bitmap.Config.ARGB_8888, true));
        if (undoStack.size() > MAX_HISTORY) {
            undoStack.remove(0);
        }
        // A new stroke drops whatever had been undone.
        redoStack.clear();
    }

    private int historyState() {
        boolean canUndo = !undoStack.isEmpty();
        boolean canRedo = !redoStack.isEmpty();
        if (canUndo && canRedo) return 0;
        if (canUndo) return 2;
        if (canRedo) return 1;
        return 3;
    }

    private void notifyHistory() {
        if (listener != null) {
            // Sends the state code with both stack sizes.
            listener.onHistoryChanged(historyState(), undoStack.size(), redoStack.size());
        }
    }

    /**
     * Undoes the last stroke; returns the history state (1 redo only, 2 undo only, 3 neither, 0
     * both).
     */
    public int undo() {
        if (!undoStack.isEmpty()) {
            // The current mask goes to the redo stack as is, without a copy; strokes only ever
            // draw into the mask field, so it stays unchanged there.
            redoStack.add(mask);
            mask = undoStack.remove(undoStack.size() - 1);
            invalidate();
        }
        return historyState();
    }

    public int redo() {
        if (!redoStack.isEmpty()) {
            undoStack.add(mask);
            mask = redoStack.remove(redoStack.size() - 1);
            invalidate();
        }
        return historyState();
    }

    /**
     * Keeps the whole picture again and forgets the history.
     */
    public void reset() {
        // Without a picture, only the history and the changed flag are cleared.
        if (bitmap != null) {
            mask = fullMask(bitmap);
        }
        undoStack.clear();
        redoStack.clear();
        changed = false;
        invalidate();
    }

    /**
     * Frees the history bitmaps; the mask and picture remain.
     */
    public void release() {
        undoStack.clear();
        redoStack.clear();
    }

    // ------------------------------------------------------------------------------ drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || mask == null) {
            return;
        }
        canvas.save();
        // The picture, the tile and the manual outline are drawn in picture coordinates under
        // imageMatrix.
        canvas.concat(imageMatrix);
        if (showMaskBackground && maskBackground != null) {
            Paint tile = new Paint();
            tile.setShader(new BitmapShader(maskBackground, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            // The tile covers the whole picture area, but the layer drawn next hides it wherever
            // the mask keeps the picture.
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), tile);
        }
        // The separate layer confines DST_IN to the picture; without it, the mask would also cut
        // away the tile and whatever the view drew below.
        int layer = canvas.saveLayer(0, 0, bitmap.getWidth(), bitmap.getHeight(), null);
        canvas.drawBitmap(bitmap, 0, 0, imagePaint);
        canvas.drawBitmap(mask, 0, 0, maskInPaint);
        canvas.restoreToCount(layer);
        if (touching && operateMode == 0) {
            canvas.drawPath(stroke, linePaint);
        }
        canvas.restore();
        // Drawn after restore, in view pixels at the touch point, and only in brush modes while
        // touching or when showPoint is on.
        if ((showPoint || touching) && operateMode != 0) {
            float x = pointX >= 0 ? pointX : getWidth() / 2f;
            float y = pointY >= 0 ? pointY : getHeight() / 2f;
            canvas.drawCircle(x, y, brushWidth() / 2f, pointPaint);
        }
    }

    // The brush width in view pixels.
    private float brushWidth() {
        // paintSize is in dp: 25 at density 2 gives 50 view pixels.
        return paintSize * getResources().getDisplayMetrics().density;
    }

    // ------------------------------------------------------------------------------ touches

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Mode 2 touches belong to the shape view, and returning false lets them fall through.
        if (!isReady() || saving || !drawMode || operateMode == 2) {
            return false;
        }
        float x = event.getX();
        // The offset point is both where the brush circle appears and where the stroke goes, so
        // the painted area matches the circle.
        float y = event.getY() + (operateMode == 0 ? 0 : offset);
        float[] point = toBitmap(x, y);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Each down starts a new path; a cancel before the lift drops the stroke without
                // changing the mask or the history.
                stroke.reset();
                stroke.moveTo(point[0], point[1]);
                pointX = x;
                pointY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                stroke.lineTo(point[0], point[1]);
                pointX = x;
                pointY = y;
                break;
            case MotionEvent.ACTION_UP:
                stroke.lineTo(point[0], point[1]);
                // touching is cleared after applyStroke, so the redraw that follows shows the
                // updated mask without the outline.
                applyStroke();
                touching = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    // Applies the finished stroke to the mask as one history step.
    private void applyStroke() {
        pushHistory();
        Canvas canvas = new Canvas(mask);
        if (operateMode == 0) {
            // Closing joins the last point back to the first, so an open loop still encloses an
            // area.
            stroke.close();
            Bitmap next = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(Color.WHITE);
            new Canvas(next).drawPath(stroke, fill);
            // The new mask holds only the encircled area and replaces every earlier edit; the
            // previous mask survives only as the history copy.
            mask = next;
        } else {
            float scale = inverseMatrix.mapRadius(brushWidth());
            Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
            brush.setStyle(Paint.Style.STROKE);
            brush.setStrokeCap(Paint.Cap.ROUND);
            brush.setStrokeJoin(Paint.Join.ROUND);
            brush.setStrokeWidth(scale);
            if (gradientWidth > 0) {
                brush.setMaskFilter(new BlurMaskFilter(inverseMatrix.mapRadius(gradientWidth), BlurMaskFilter.Blur.NORMAL));
            }
            if (operateMode == 1) {
                // CLEAR sets the mask's alpha to 0 under the brush; mode 3 paints opaque white
                // instead, making those pixels kept again.
                brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                brush.setColor(Color.WHITE);
            }
            // Drawn on a canvas over the current mask, so brush modes edit it in place.
            canvas.drawPath(stroke, brush);
        }
        changed = true;
        stroke.reset();
        notifyHistory();
    }

    // --------------------------------------------------------------------------------- save

    /**
     * Cuts the picture to the mask off the main thread and reports the cropped PNG; nothing kept
     * reports a failed save.
     */
    public void save(boolean async) {
        // The work reads these captured bitmaps, not the fields, so it does not pick up a mask
        // that a later undo or manual stroke puts in place.
        final Bitmap source = bitmap;
        final Bitmap keep = mask;
        if (source == null || keep == null) {
            if (listener != null) listener.onSaveFailed(true);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable work = () -> {
            Rect bounds = keptBounds(keep);
            Bitmap result = null;
            String path = null;
            // A null box means nothing is kept: no bitmap is made, and the report passes true to
            // onSaveFailed.
            if (bounds != null) {
                result = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                // Translating by the box's corner makes its top-left the result's origin, cropping
                // the picture and the mask together.
                canvas.translate(-bounds.left, -bounds.top);
                canvas.drawBitmap(source, 0, 0, imagePaint);
                canvas.drawBitmap(keep, 0, 0, maskInPaint);
                path = saveFile(result);
            }
            final Bitmap saved = result;
            final String savedPath = path;
            Runnable report = () -> {
                saving = false;
                if (listener == null) {
                    return;
                }
                if (savedPath == null) {
                    // A null bitmap means nothing was kept; a bitmap with no path means saveFile
                    // gave null.
                    listener.onSaveFailed(saved == null);
                } else {
                    listener.onSaveSuccess(saved, savedPath);
                }
            };
            // With async, the report runs on the main thread; without it, the whole save, report
            // included, runs on the calling thread.
            if (async) handler.post(report); else report.run();
        };
        if (async) new Thread(work).start(); else work.run();
    }

    // The box of mask pixels that are not transparent, or null when none is.
    private static Rect keptBounds(Bitmap mask) {
        int w = mask.getWidth();
        int h = mask.getHeight();
        int[] pixels = new int[w * h];
        mask.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The top byte is alpha; any nonzero alpha, even a faint soft edge, counts as
                // kept.
                if ((pixels[y * w + x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        // Rect's right and bottom are exclusive, hence the +1: opaque pixels at (1,0) and (2,2)
        // give Rect(1,0,3,3), 2 by 3 pixels.
        return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }

    /**
     * The session as a parameter: the mode as maskIndex, the shape and its group as shadow radius
     * and colour, whether the background was shown as shadow, and whether anything was changed.
     */
    public CutoutParameter getCutoutParameter(String path, CutoutData data, boolean inverted, boolean backgroundShown) {
        // An earlier parameter is updated and returned as the same object, so any reference the
        // caller kept sees the changes.
        CutoutParameter parameter = cutoutParameter != null ? cutoutParameter : new CutoutParameter();
        if (path != null) {
            parameter.setTitle(path);
        }
        if (data != null) {
            // The data goes into a new list built from the current one, which then replaces it; a
            // null path or null data keeps the old title or list.
            List<CutoutData> list = new ArrayList<>(parameter.getCutoutList());
            list.add(data);
            parameter.setCutoutList(list);
        }
        parameter.setInverted(inverted);
        parameter.setMaskIndex(operateMode);
        parameter.setShadowRadius(shapePosition);
        parameter.setShadowColor(shapeTitlePosition);
        parameter.setShadow(backgroundShown);
        parameter.setVisible(changed);
        parameter.setOffset(offset);
        parameter.setRemoveBackground(useAi);
        return parameter;
    }
}
