/*
 * A touch cutout editor: it fits a picture into a padded crop box, records each finger stroke as a
 * CutoutData entry and draws the cutout again from those entries on every frame. Touches pass
 * through dispatchTouchEvent and onTouchEvent, get the vertical offset added, and go to
 * handleTouchPath, which builds paths in view and picture coordinates and stores an entry when the
 * finger lifts. A finished lasso starts a LassoTask that builds lassoBitmap off the UI thread;
 * lassoRunning blocks touches, shapes, undo and redo until it ends. onDraw composites the chosen
 * base bitmap, the stored strokes in a saved layer filled from maskBitmap, the live stroke and a
 * corner magnifier. cutoutDataList holds the applied entries, visibleDataList the whole history,
 * and appliedCount marks how far undo has stepped back.
 */
package com.fenvaro.aicutoutlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.fenvaro.aicutoutlib.CutoutColorIds;
import com.fenvaro.aicutoutlib.CutoutDimenIds;
import com.fenvaro.aicutoutlib.CutoutDrawableIds;
import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutout.view.DetailView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import utils.DrawPath;
import util.DensityUtils;

import resources.DimenIds;
import resources.StringIds;

public class AiCutout2View extends DetailView {
    private final String tag = "NewAiCutoutView";
    protected float downX;
    protected float downY;
    /**
     * Shared by every stroke-drawing step; drawCutouts, drawActivePath and drawCutoutLayers each
     * set its blur, width, style and xfermode before drawing, so whichever ran last decides what
     * it holds afterwards.
     */
    public Paint maskPaint;
    protected float centerX;
    protected float centerY;
    /**
     * When true, dispatchTouchEvent sends every event straight to onTouchEvent and strokes are
     * recorded; when false, touches go to DetailView.
     */
    public boolean drawMode = false;

    private final int longPressMs = 500;
    /**
     * Scratch matrix, rebuilt on each handleTouchPath call to map a view point into picture
     * pixels.
     */
    private Matrix mapMatrix = new Matrix();
    /**
     * Bounding box of the stroke points in view coordinates. fitImageToCrop starts it inverted,
     * with left and top at the view size and right and bottom at 0, so the first point sets all
     * four sides.
     */
    private float cropLeft = 0.0f;
    private float cropRight = 0.0f;
    private float cropBottom = 0.0f;
    private float cropTop = 0.0f;
    /**
     * Brush width in pixels, converted from paintWidth in dp; paintRadius is half of it and is the
     * radius of the cursor ring.
     */
    private int paintWidthPx = 10;
    private int paintWidth = 28;
    private int paintRadius = 25;
    private int lineWidth;
    private Matrix maskMatrix = new Matrix();
    private Paint bitmapPaint;
    public Paint translucentPaint;
    /**
     * Stroke in progress in view coordinates; it becomes the stored entry's cutoutPath.
     */
    private DrawPath outlinePath;
    private Paint guidePaint;
    private Paint lassoLinePaint;
    /**
     * Live paths for modes 3, 1 and 0, in view coordinates, drawn while the finger is down and
     * reset once the stroke is stored.
     */
    private DrawPath erasePath;
    private DrawPath addPath;

    private Paint glowPaint;
    private Paint borderPaint;
    public Paint eraserPaint;
    private Paint cursorPaint;
    private Paint circleBorderPaint;
    public Canvas overlayCanvas;
    public Bitmap overlayBitmap;
    /**
     * Blank bitmap the size of cropRect, made on the first magnifier draw and copied each frame to
     * serve as the magnifier's drawing surface.
     */
    public Bitmap eraserBitmap;
    private Paint defaultPaint;

    private final Matrix shaderMatrix = new Matrix();
    private BitmapShader previewShader;
    private BitmapDrawable tileDrawable;
    private ShapeDrawable previewDrawable;
    /**
     * Which top corner holds the magnifier; drawPreview changes it only when the touch enters one
     * of the two top corner squares.
     */
    private boolean previewOnRight = false;
    private Matrix previewMatrix = new Matrix();
    private Bitmap aiCoverBitmap;
    /**
     * Half the magnifier's side; initPaints replaces this value with 50 dp and previewSize with
     * twice that.
     */
    private int previewHalfSize = 150;
    private int previewSize = previewHalfSize * 2;
    private final int stepSize = 1;

    /**
     * Maps picture pixels to view pixels: a uniform scale by imageScale followed by the
     * translation (translateX, translateY).
     */
    private Matrix imageMatrix = new Matrix();
    private DrawPath lassoPath;
    /**
     * Picture-sized result of the last LassoTask or rebuildLasso. When it is not null, onDraw,
     * getDrawBitmap and getResultBitmap use it as the base in preference to the AI cutout or the
     * picture.
     */
    private Bitmap lassoBitmap;
    /**
     * True while no finger is down; false shows the cursor ring, the magnifier and the stroke in
     * progress.
     */
    private boolean overlayHidden = true;
    /**
     * Stroke in progress in picture coordinates; drawCutouts clears it live from the copied base
     * in mode 1.
     */
    private Path cutPath;
    /**
     * View-sized copy of the picture at backgroundAlpha, drawn with SRC_IN so the stored mode-3
     * strokes are filled with picture pixels.
     */
    private Bitmap maskBitmap;
    private Paint touchPaint;
    /**
     * Return value of the last nativeLasso call. onPostExecute resets 1 to 0, but any other
     * nonzero value stays and makes every later LassoTask return null at once.
     */
    public int lassoResult = 0;
    private int touchSlop = 0;
    public boolean toastShown = false;
    public long lastToastTime = 0L;
    private boolean toastEnabled = true;
    /**
     * Set once a move passes touchSlop; only a stroke with this set is stored when the finger
     * lifts.
     */
    private boolean drawing = false;
    /**
     * Number of leading visibleDataList entries in force; the entries past it are what getNextSize
     * counts and redo can bring back.
     */
    private int appliedCount = 0;
    /**
     * Applied entries, which all drawing reads. In each entry, color holds the operate mode, angle
     * the width in view pixels (1 for a lasso), strokeWidth the width in picture pixels, radius
     * the blur, outlinePath the picture-space path and cutoutPath the view-space path.
     */
    public List<CutoutData> cutoutDataList = new ArrayList<>();
    /**
     * Full history, undone entries included; stepHistory rebuilds cutoutDataList from its first
     * appliedCount items.
     */
    public List<CutoutData> visibleDataList = new ArrayList<>();
    private float widthScale = 1f;

    private float heightScale = 1f;
    private int ringColor = Color.BLUE;

    /**
     * Added to every touch Y so the brush point sits apart from the finger; initPaints sets it to
     * -50 dp, which puts the point above the finger.
     */
    private float offset = 0;
    private Path contourPath;
    private boolean showPoint = false;
    private int indicatorRadius = 30;
    private int borderColor = Color.BLUE;
    private boolean dragging = false;

    /**
     * When true and aiBitmap is set, the AI cutout instead of the picture serves as the base for
     * drawing and for lasso work.
     */
    private boolean useAi = true;
    private boolean changeAi = false;
    /**
     * renderSelection sets it whenever it passes a lasso entry, and LassoTask and rebuildLasso
     * clear it; LassoTask produces a bitmap only while it is set.
     */
    private boolean modified = false;
    public String saveName;
    private float pinchStartDistance = 1;
    /**
     * Picture-to-view scale set by fitImageToCrop; handleTouchPath divides by it to get picture
     * coordinates.
     */
    private float imageScale = 1;
    private int padding = 20;
    //当前的位移
    private float translateX = 0.0f;
    private float translateY = 0.0f;
    private boolean pinching = false;
    private float zoomScale = 1;
    private float lastZoomScale = 1;

    public Context context;
    public int saveType = 3;
    private boolean saving = false;
    /**
     * 0 draws a lasso, 1 a stroke cleared from the cutout, and 3 a stroke that paints the picture
     * back. A mode-2 stroke is stored, but none of the drawing methods here draw color 2, and it
     * leaves the crop bounds unchanged.
     */
    private int operateMode = 0;
    /**
     * State passed to the listener: 3 with no entries, 2 when all are applied, 1 when none are,
     * and 0 in between. A newly stored stroke or shape sets 2.
     */
    private int cutoutState = 3;
    private boolean zoomEnabled = false;
    private Bitmap aiBitmap;
    private boolean eraseMode = false;
    private int maskColor = Color.WHITE;
    /**
     * Blur radius for new strokes, stored with each entry as its radius.
     */
    private int gradientWidth = 9;
    private int innerBlurRadius = gradientWidth;
    private int shapePosition = 0;
    private int shapeTitlePosition = 0;
    /**
     * True from the start of a LassoTask until its onPostExecute; while it is set, onTouchEvent
     * refuses events and applyShape, undo and redo do nothing.
     */
    private boolean lassoRunning = false;
    /**
     * Called with (state, appliedCount, getNextSize()) after each stored stroke, applied shape,
     * undo, redo and restored session.
     */
    public DetailView.OnCutoutListener cutoutListener;
    private RectF cropRect = new RectF();

    private boolean needsInit = true;

    public PaintFlagsDrawFilter drawFilter;

    public AiCutout2View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Below API 29 the view gets its own layer: a software layer on API 24 and a hardware
        // layer on the others. From API 29 on, the default layer type is kept.
        if (Build.VERSION.SDK_INT < 29) {
            if (Build.VERSION.SDK_INT == 24) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            } else {
                setLayerType(LAYER_TYPE_HARDWARE, null);
            }
        }
        initPaints(context);
    }

    public AiCutout2View(Context context) {
        this(context, null);
    }

    public AiCutout2View(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds every paint and path once. Density-dependent values (padding, offset, brush width,
     * magnifier size) are converted from dp here, so changing them later must go through the
     * setters.
     */
    private void initPaints(Context context) {
        this.context = context;
        padding = DensityUtils.dp2px(context, 10);
        offset = DensityUtils.dp2px(context, -50f);
        ringColor = context.getResources().getColor(CutoutColorIds.themeColorId);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        indicatorRadius = context.getResources().getDimensionPixelSize(CutoutDimenIds.cutoutPreviewHeightId);

        maskColor = getResources().getColor(CutoutColorIds.centerPointShadowId);
        paintWidthPx = DensityUtils.dp2px(context, paintWidth);
        paintRadius = paintWidthPx / 2;

        defaultPaint = new Paint();

        bitmapPaint = new Paint();
        bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint.setStrokeWidth(paintWidthPx);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setColor(Color.BLUE);

        translucentPaint = new Paint();
        translucentPaint.setStrokeJoin(Paint.Join.ROUND);
        translucentPaint.setStrokeCap(Paint.Cap.ROUND);
        translucentPaint.setAlpha(254);

        guidePaint = new Paint();
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setStrokeWidth(2);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setAlpha(125);
        guidePaint.setColor(Color.WHITE);

        lineWidth = context.getResources().getDimensionPixelSize(DimenIds.lassoLineWidthId);
        lassoLinePaint = new Paint();
        lassoLinePaint.setStrokeJoin(Paint.Join.ROUND);
        lassoLinePaint.setStrokeCap(Paint.Cap.ROUND);
        lassoLinePaint.setStrokeWidth(lineWidth);
        lassoLinePaint.setStyle(Paint.Style.STROKE);
        lassoLinePaint.setColor(Color.RED);
        // Dashes 20 on and 20 off, with the pattern starting 10 in, for the lasso outline.
        dashEffect = new DashPathEffect(new float[]{20, 20}, 10);
        lassoLinePaint.setPathEffect(dashEffect);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeWidth(paintWidthPx);
        // The INNER blur keeps the soft edge inside the stroke; the drawing methods swap in a
        // NORMAL blur with each entry's own radius.
        maskPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.INNER));
        innerBlurRadius = gradientWidth;

        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeWidth(paintWidthPx);
        glowPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.NORMAL));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(paintWidthPx);

        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR makes every pixel the eraser covers transparent; renderSelection and the bitmap
        // getters rely on this to cut paths out of a copy.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(paintWidthPx);
        eraserPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.INNER));

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(context.getResources().getColor(CutoutColorIds.cursorColorId));
        cursorPaint.setStrokeCap(Paint.Cap.ROUND);
        cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(5);
        cursorPaint.setAlpha(200);
        cursorPaint.setShadowLayer(2, 2, 2, maskColor);

        borderColor = context.getResources().getColor(CutoutColorIds.themeColorId);
        int strokeWidth = DensityUtils.dp2px(context, 2);
        circleBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleBorderPaint.setAntiAlias(true);
        circleBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        circleBorderPaint.setStrokeCap(Paint.Cap.ROUND);
        circleBorderPaint.setStrokeWidth(strokeWidth);
        circleBorderPaint.setStyle(Paint.Style.STROKE);
        circleBorderPaint.setColor(borderColor);
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), CutoutDrawableIds.tileBackgroundId);
        tileDrawable = new BitmapDrawable(context.getResources(), bmp);
        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        tileDrawable.setDither(true);

        previewHalfSize = DensityUtils.dp2px(context, 50);
        previewSize = previewHalfSize * 2;

        previewDrawable = new ShapeDrawable(new RectShape());
        previewDrawable.setBounds(0, 0, previewSize, previewSize);
        shaderMatrix.setScale(1, 1);
        addPath = new DrawPath(null);
        erasePath = new DrawPath(null);
        lassoPath = new DrawPath(null);
        cutPath = new Path();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();//内置常量
        touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchPaint.setAntiAlias(true);
        touchPaint.setStrokeJoin(Paint.Join.ROUND);
        touchPaint.setStrokeCap(Paint.Cap.ROUND);
        touchPaint.setStrokeWidth(20);//宽 20
        touchPaint.setColor(Color.RED);
        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the mask bitmap only where the layer already has pixels, so the mask fills
        // the painted strokes with the picture.
        layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    public float fingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((double) (x * x + y * y));
    }

    private DashPathEffect dashEffect;

    /**
     * Grows the view-space bounding box to cover (x, y). Starting from the inverted reset, a first
     * point (100, 200) sets left and right to 100 and top and bottom to 200.
     */
    private void expandCropBounds(float x, float y) {
        this.cropLeft = Math.min(x, this.cropLeft);
        this.cropTop = Math.min(y, this.cropTop);
        this.cropBottom = Math.max(y, this.cropBottom);
        this.cropRight = Math.max(x, this.cropRight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (drawMode) {
            return onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Adds (x, y), a view point with offset already added, to the live paths according to the
     * event's action, and stores the stroke as an entry on lift. The same point is also mapped to
     * picture pixels for cutPath and contourPath.
     */
    private void handleTouchPath(MotionEvent event, float x, float y) {
        if (this.sourceBitmap == null || this.bitmapRect == null) {
            return;
        }
        // Builds the view-to-picture mapping: divide by imageScale, then subtract the scaled
        // translation. With imageScale 0.5, translateX 40 and x 140: 140 × 2 = 280, minus 40 × 2 =
        // 80, gives imageX 200, the same as (140 − 40) / 0.5.
        mapMatrix.reset();
        float[] dst = new float[]{x, y};
        float scale = 1.0f / this.imageScale;
        mapMatrix.postScale(scale, scale);

        // bitmapRect starts at (0, 0), so the mapped rect's left and top are 0 and this
        // translation leaves points where they are.
        RectF rectF = new RectF();
        mapMatrix.mapRect(rectF, this.bitmapRect);
        mapMatrix.postTranslate(-rectF.left, -rectF.top);

        // 视图坐标转换到图片坐标
        mapMatrix.mapPoints(dst);
        float imageX = dst[0] - (this.translateX * scale);
        float imageY = dst[1] - (scale * this.translateY);

        int mode = this.operateMode;
        // Modes 2 and 3 leave the crop bounds alone, so getCropRectFScale covers only lasso and
        // mode-1 strokes.
        if (mode != 2 && mode != 3) {
            expandCropBounds(x, y);
        }

        int action = event.getAction();

        switch (action) {
            // ACTION_DOWN starts new outline and contour paths at the point, along with the mode's
            // live path. Modes 1 and 0 turn the mode-3 toast off until setCutoutParameter sets it
            // again.
            case 0://第一次
                outlinePath = new DrawPath(null);
                contourPath = new DrawPath(null);
                if (operateMode == 3) {
                    erasePath.moveTo(x, y);
                } else if (operateMode == 1) {
                    toastEnabled = false;
                    addPath.moveTo(x, y);
                } else if (operateMode == 0) {
                    toastEnabled = false;
                    lassoPath.moveTo(x, y);
                }
                outlinePath.moveTo(x, y);
                cutPath.moveTo(imageX, imageY);
                contourPath.moveTo(imageX, imageY);
                return;
            // ACTION_UP stores the stroke. A lasso closes its paths and gets width 1; other
            // strokes keep the brush width in both view and picture pixels.
            case 1://最后一次
                CutoutData cutoutData = new CutoutData();
                if (operateMode == 0) {
                    lassoPath.close();
                    outlinePath.close();
                    contourPath.close();
                    cutPath.close();
                    cutoutData.setAngle(1);
                } else {
                    cutoutData.setAngle(this.paintWidthPx);
                    cutoutData.setStrokeWidth(scaledPaintSize);
                }
                // The mode is stored as color. The crop bounds are stored in offsetX, offsetY,
                // brushSize and feather, in the order left, right, top, bottom.
                cutoutData.setColor(this.operateMode);
                cutoutData.setRadius(gradientWidth);
                cutoutData.setOutlinePath(contourPath);
                cutoutData.setCutoutPath(outlinePath);
                cutoutData.setOffsetX(this.cropLeft);
                cutoutData.setOffsetY(this.cropRight);
                cutoutData.setBrushSize(this.cropTop);
                cutoutData.setFeather(this.cropBottom);
                // enabled marks a stroke made in mode 3, which drawCutoutLayers paints instead of
                // clearing.
                cutoutData.setEnabled(eraseMode);
                cutoutDataList.add(cutoutData);
                visibleDataList.add(cutoutData);
                addPath.reset();
                cutPath.reset();//add  erase lasso cut

                erasePath.reset();
                lassoPath.reset();
                // Both lists have just grown by one, so they differ only if undo had left entries
                // to redo. A new stroke drops those entries by copying the applied list over the
                // history.
                if (visibleDataList.size() != cutoutDataList.size()) {
                    visibleDataList.clear();
                    visibleDataList.addAll(cutoutDataList);
                }
                this.appliedCount = visibleDataList.size();
                cutoutState = 2;
                if (cutoutListener != null) {
                    cutoutListener.onCutoutChanged(cutoutState, appliedCount, getNextSize());
                }
                // Only a lasso needs the background pass; lassoRunning blocks touches, undo, redo
                // and shapes until onPostExecute runs.
                if (this.operateMode == 0) {
                    lassoRunning = true;
                    new LassoTask().execute();
                } else {
                    lassoRunning = false;
                }
                return;
            // ACTION_MOVE extends the mode's live path and the three stored paths; if a path is
            // missing, the null checks create it starting at the point.
            case 2://中间
                if (this.operateMode == 3) {
                    erasePath.lineTo(x, y);
                } else if (this.operateMode == 1) {
                    addPath.lineTo(x, y);
                } else if (this.operateMode == 0) {
                    lassoPath.lineTo(x, y);
                }

                if (outlinePath == null) {
                    outlinePath = new DrawPath(null);
                    outlinePath.moveTo(x, y);
                    outlinePath.lineTo(x, y);
                }
                outlinePath.lineTo(x, y);
                if (cutPath == null) {
                    cutPath = new Path();
                    cutPath.moveTo(imageX, imageY);//起点
                }
                cutPath.lineTo(imageX, imageY);
                if (contourPath == null) {
                    contourPath = new Path(null);
                    contourPath.moveTo(imageX, imageY);
                }
                contourPath.lineTo(imageX, imageY);
                return;
            // ACTION_CANCEL and every other action store nothing, so a cancelled stroke leaves no
            // entry, although its points have already grown the crop bounds.
            default:
                return;
        }
    }

    /**
     * Builds the lasso result off the UI thread from the newest lasso entry and the current
     * lassoBitmap, then stores it in lassoBitmap on the UI thread and redraws. It returns null,
     * which clears lassoBitmap, when lassoResult is already nonzero or when no lasso entry exists,
     * because modified is then false.
     */
    class LassoTask extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            if (AiCutout2View.this.lassoResult != 0) {
                return null;
            }
            // A copy of the base with the newest lasso's area cleared; making it also sets
            // modified if any lasso exists.
            Bitmap selection = renderSelection(1);
            if (AiCutout2View.this.modified) {
                AiCutout2View.this.modified = false;
                // With no earlier result and two or more lassos, it first builds one from the
                // second-newest lasso against the base and then runs the newest selection against
                // it. A single lasso runs against the AI cutout or the picture directly.
                if (AiCutout2View.this.lassoBitmap == null) {
                    if (getShutSize() > 1) {
                        AiCutout2View.this.lassoBitmap = renderSelection(2);

                        if (AiCutout2View.this.useAi && AiCutout2View.this.aiBitmap != null) {

                            AiCutout2View.this.lassoResult = AiCutout2View.this.nativeLasso(aiBitmap, lassoBitmap, aiBitmap.getWidth(), aiBitmap.getHeight());

                        } else {
                            AiCutout2View.this.lassoResult = AiCutout2View.this.nativeLasso(sourceBitmap, lassoBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                        }
                        AiCutout2View.this.lassoResult = AiCutout2View.this.nativeLasso(lassoBitmap, selection, selection.getWidth(), selection.getHeight());
                    } else if (AiCutout2View.this.useAi && AiCutout2View.this.aiBitmap != null) {
                        AiCutout2View.this.lassoResult = AiCutout2View.this.nativeLasso(aiBitmap, selection, aiBitmap.getWidth(), aiBitmap.getHeight());
                    } else {
                        AiCutout2View.this.lassoResult = AiCutout2View.this.nativeLasso(sourceBitmap, selection, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                    }
                } else {
                    // An existing lassoBitmap becomes the base for the newest selection, so each
                    // lasso builds on the result before it.
                    AiCutout2View.this.lassoResult = AiCutout2View.this.nativeLasso(lassoBitmap, selection, selection.getWidth(), selection.getHeight());
                }
                // selection is the second bitmap handed to nativeLasso, and that bitmap becomes
                // the new lassoBitmap.
                return selection;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (AiCutout2View.this.lassoResult == 1) {
                AiCutout2View.this.lassoResult = 0;
            }
            AiCutout2View.this.lassoBitmap = bitmap;
            AiCutout2View.this.changeAi = true;
            AiCutout2View.this.lassoRunning = false;
            invalidate();
        }
    }

    /**
     * Maps the history to the listener state: with 5 entries, 5 applied gives 2, 0 applied gives 1
     * and 2 applied gives 0; no entries gives 3.
     */
    private int getSate() {
        int state = 0;
        int size = this.visibleDataList.size();
        if (size == 0) {
            return 3;
        }
        int count = this.appliedCount;
        if (count == size) {
            state = 2;
        } else if (count == 0) {
            state = 1;
        }
        return state;
    }

    //图片适配到裁剪框
    private void fitImageToCrop(boolean zoom) {
        if (this.sourceBitmap == null) {
            return;
        }
        imageMatrix.reset();
        widthScale = (1f * cropRect.width()) / this.sourceBitmap.getWidth();
        heightScale = (cropRect.height() * 1.0f) / this.sourceBitmap.getHeight();
        imageScale = Math.min(widthScale, heightScale);
        imageMatrix.postScale(imageScale, imageScale);
        translateX = cropRect.centerX() - this.bitmapRect.centerX() * imageScale;
        translateY = cropRect.centerY() - this.bitmapRect.centerY() * imageScale;
        imageMatrix.postTranslate(translateX, translateY);
        // Brush width in picture pixels: a 56 px brush at scale 0.5 gives 112.
        scaledPaintSize = (int) (paintWidthPx / imageScale);
        this.centerX = viewWidth / 2;
        this.centerY = viewHeight / 2;
        // Inverted bounds, so the first point passed to expandCropBounds sets every side.
        this.cropLeft = viewWidth;
        this.cropTop = viewHeight;
        this.cropRight = this.cropBottom = 0.0f;
        // The picture may be set from a loading thread, so the redraw is posted.
        postInvalidate();
    }

    public String getSaveName() {
        return this.saveName;
    }


    /**
     * View-sized render of the current base through imageMatrix, with the mode-1 strokes cleared
     * along their view-space paths at their view-pixel width. eraserPaint's style is set back to
     * stroke at the end.
     */
    public Bitmap getDrawBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0);
        canvas.setDrawFilter(drawFilter);

        if (useAi && aiBitmap != null) {
            if (lassoBitmap != null) {
                canvas.drawBitmap(lassoBitmap, imageMatrix, bitmapPaint);
            } else {
                canvas.drawBitmap(aiBitmap, imageMatrix, bitmapPaint);
            }
        } else {
            if (lassoBitmap != null) {
                canvas.drawBitmap(lassoBitmap, imageMatrix, bitmapPaint);
            } else {
                canvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
            }
        }
        for (CutoutData cutoutData : cutoutDataList) {
            int color = cutoutData.getColor();
            eraserPaint.setMaskFilter(new BlurMaskFilter(cutoutData.getRadius(), BlurMaskFilter.Blur.NORMAL));
            if (color == 1) {
                eraserPaint.setStyle(Paint.Style.STROKE);
                eraserPaint.setStrokeWidth(cutoutData.getAngle());
                canvas.drawPath(cutoutData.getCutoutPath(), eraserPaint);
            }
        }
        eraserPaint.setStyle(Paint.Style.STROKE);
        return bitmap;
    }

    /**
     * View-sized render of the picture itself, not the AI or lasso base, with the mode-3 strokes
     * cleared along their view-space paths.
     */
    public Bitmap getEraserBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
        for (CutoutData cutoutData : this.cutoutDataList) {
            if (cutoutData.getColor() == 3) {
                eraserPaint.setMaskFilter(new BlurMaskFilter(cutoutData.getRadius(), BlurMaskFilter.Blur.NORMAL));
                eraserPaint.setStrokeWidth(cutoutData.getAngle());
                eraserPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(cutoutData.getCutoutPath(), eraserPaint);
            }
        }
        return bitmap;
    }

    public void setCutoutViewListener(DetailView.OnCutoutListener listener) {
        cutoutListener = listener;
    }

    /**
     * Restores a saved session: presets go into the history and the saved list into the applied
     * entries, together with the crop bounds, offset and flags. Any mode other than 2 comes back
     * as lasso mode 0. The LassoTask started at the end rebuilds lassoBitmap from the newest one
     * or two lasso entries, or clears it when there are none.
     */
    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        if (cutoutParameter != null) {

            if (cutoutParameter.getPresetCutouts() != null && cutoutParameter.getPresetCutouts().size() > 0) {
                visibleDataList.addAll(cutoutParameter.getPresetCutouts());
            }

            if (cutoutParameter.getCutoutList() != null && cutoutParameter.getCutoutList().size() > 0) {
                cutoutDataList.addAll(cutoutParameter.getCutoutList());
            }
            this.cropBottom = cutoutParameter.getCropBottom();
            this.cropTop = cutoutParameter.getCropTop();
            this.cropRight = cutoutParameter.getCropRight();
            this.cropLeft = cutoutParameter.getCropLeft();
            this.offset = cutoutParameter.getOffset();
            if (cutoutParameter.getMode() == 2) {
                operateMode = cutoutParameter.getMode();
            } else {
                operateMode = 0;
            }

            cutoutState = cutoutParameter.getCutoutState();
            useAi = cutoutParameter.isUseAi();
            saveType = cutoutParameter.getSaveType();
            toastEnabled = cutoutParameter.isToastEnabled();
            appliedCount = cutoutParameter.getAppliedCount();
            shapeTitlePosition = cutoutParameter.getShapeTitlePosition();
            if (cutoutListener != null) {
                cutoutListener.onCutoutChanged(cutoutState, appliedCount, getNextSize());
            }
            lassoRunning = true;
            new LassoTask().execute();
        }
    }

    /**
     * Entries undone and waiting for redo; 4 in the history with 3 applied gives 1.
     */
    public int getNextSize() {
        return this.visibleDataList.size() - this.appliedCount;
    }

    public void setSave(boolean saving) {
        this.saving = saving;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
    }

    public Bitmap getAiBitmap() {
        return aiBitmap;
    }

    public void setAiBitmap(Bitmap bitmap) {
        this.aiBitmap = bitmap;
    }

    public Bitmap getAiCoverBitmap() {
        return aiCoverBitmap;
    }

    public void setAiCoverBitmap(Bitmap aiCoverBitmap) {
        this.aiCoverBitmap = aiCoverBitmap;
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * needsInit lets only the first non-null bitmap, in setBitmap or onSizeChanged, fit the image
     * and build the mask. Later calls swap the bitmap but keep the current matrix. Before the view
     * has a size the fit waits for onSizeChanged.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if (bitmap != null && needsInit && viewWidth > 0) {
            needsInit = false;
            this.bitmapRect = new RectF(0.0f, 0.0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            fitImageToCrop(true);
            updateMaskBitmap(sourceBitmap);
        }
    }

    public void setChangeAi(boolean changeAi) {
        this.changeAi = changeAi;
    }

    public int getOperateMode() {
        return this.operateMode;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    private int backgroundAlpha = 255;

    /**
     * eraseMode follows the mode and is true only for mode 3, which makes drawActivePath paint
     * rather than clear and marks new entries enabled.
     */
    public void setOperateMode(int operateMode) {
        this.operateMode = operateMode;
        if (operateMode == 3) {
            eraseMode = true;
        } else {
            eraseMode = false;
        }
    }

    /**
     * Rebuilds maskBitmap so mode-3 strokes show the picture at the new alpha; this does nothing
     * before the view has a size.
     */
    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
        updateMaskBitmap(this.sourceBitmap);
    }

    /**
     * Takes the size in dp. scaledPaintSize uses the current imageScale, and fitImageToCrop
     * recomputes it, so a size set before the first fit is corrected then.
     */
    public void setPaintSize(int size) {
        paintWidth = size;
        int sizePx = DensityUtils.dp2px(context, size);
        paintWidthPx = sizePx;
        paintRadius = sizePx / 2;
        scaledPaintSize = (int) (sizePx / imageScale);//图片缩放后的尺寸
        eraserPaint.setStrokeWidth(sizePx);
        maskPaint.setStrokeWidth(paintWidthPx);
        bitmapPaint.setStrokeWidth(paintWidthPx);
    }

    public int getSaveType() {
        return this.saveType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public float getOffset() {
        return this.offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }

    public int getShapePosition() {
        return shapePosition;
    }

    public void setShapePosition(int shapePosition) {
        this.shapePosition = shapePosition;
    }

    public int getShapeTitlePosition() {
        return shapeTitlePosition;
    }

    public void setShapeTitlePosition(int shapeTitlePosition) {
        this.shapeTitlePosition = shapeTitlePosition;
    }

    /**
     * Zero becomes 1 because the width is used as a BlurMaskFilter radius. New strokes pick up the
     * change; stored entries keep their own radius.
     */
    public void setGradientWidth(int gradientWidth) {
        if (gradientWidth == 0) {
            this.gradientWidth = 1;
        } else {
            this.gradientWidth = gradientWidth;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        cropRect.set(padding, padding, w - padding, h - padding);
        if (sourceBitmap != null && needsInit) {
            needsInit = false;
            this.bitmapRect = new RectF(0.0f, 0.0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            fitImageToCrop(true);
            updateMaskBitmap(sourceBitmap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 2 || lassoRunning) {
            return false;
        }
        if (operateMode == 3 && toastEnabled && !useAi) {
            if (!toastShown) {
                toastShown = true;
                lastToastTime = System.currentTimeMillis();
                Toast.makeText(context, context.getResources().getString(StringIds.eraseToastId), Toast.LENGTH_SHORT).show();
            }
            if (event.getAction() == MotionEvent.ACTION_UP && (System.currentTimeMillis() - lastToastTime) > 500) {
                toastShown = false;
            }
            return true;
        }
        // Outside draw mode, or before a picture is set, DetailView handles the event.
        if (!drawMode || this.sourceBitmap == null) {
            return super.onTouchEvent(event);
        }

        final MotionEvent evt = MotionEvent.obtain(event);
        int action = evt.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //第一次
                overlayHidden = false;
                dragging = false;
                outlinePath = new DrawPath(null);
                contourPath = new DrawPath(null);
                // The brush point is the finger position with offset added to Y; downX and downY
                // anchor the slop test.
                centerX = this.downX = evt.getX();
                centerY = this.downY = evt.getY() + offset;
                handleTouchPath(evt, this.centerX, this.centerY);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                centerX = evt.getX();
                centerY = evt.getY() + offset;
                int dx = (int) (centerX - downX);
                int dy = (int) (centerY - downY);
                // Movement that stays within touchSlop of the down point counts as a tap and draws
                // nothing.
                dragging = Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                if (evt.getPointerCount() == 2) {//双指缩放
                    pinching = true;
                    //计算当前两指距离
                    float currentDistance = fingerSpacing(evt);
                    float dis = (currentDistance - pinchStartDistance) * 8;
                    float depth = cropRect.width() + (padding * 2);
                    zoomScale += (dis / depth);

                    float scale = zoomScale - lastZoomScale;

                    imageMatrix.setScale(scale, scale, evt.getX(), evt.getY());
                    lastZoomScale = zoomScale;

                    return true;
                }
                if (dragging) {
                    drawing = true;
                    handleTouchPath(evt, this.centerX, this.centerY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                showPoint = false;
                dragging = false;
                overlayHidden = true;
                // Up and cancel hide the overlay, and they pass the stroke on to be stored only if
                // it moved past touchSlop without a pinch.
                if ((System.currentTimeMillis() - lastToastTime) > 500) {
                    toastShown = false;
                }
                Log.e(tag, "onTouchEvent =" + pinching);
                if (drawing && !pinching) {
                    drawing = false;
                    if (operateMode == 0) {
                        changeAi = true;
                    }
                    // The lift point is taken again from the event, with the same offset added.
                    handleTouchPath(evt, evt.getX(), evt.getY() + offset);
                }
                pinching = false;

                invalidate();
                break;
        }
        return true;
    }

    public void setUp(boolean up) {
        this.overlayHidden = up;
    }

    public void setUseAi(boolean useAi) {
        this.useAi = useAi;
    }

    /**
     * Counts the lasso (mode 0) entries among the applied ones; LassoTask and rebuildLasso use the
     * count to decide how many selections to build.
     */
    private int getShutSize() {
        Iterator<CutoutData> it = this.cutoutDataList.iterator();
        int count = 0;
        while (it.hasNext()) {
            if (it.next().getColor() == 0) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int size2 = MeasureSpec.getSize(heightMeasureSpec);
        if (size2 <= 0) {
            size2 = size;
        }
        setMeasuredDimension(size, size2);
    }


    /**
     * Draws the picture through imageMatrix into a view-sized bitmap at backgroundAlpha.
     * maskMatrix copies imageMatrix, but setScale then replaces it; both factors are 1 because the
     * mask is view-sized, so the mask is drawn in place.
     */
    private void updateMaskBitmap(Bitmap bitmap) {
        if (bitmap == null || this.viewWidth <= 0 || this.viewHeight <= 0) {
            return;
        }
        this.maskBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint();
        paint.setAlpha(this.backgroundAlpha);
        canvas.drawBitmap(this.sourceBitmap, this.imageMatrix, paint);
        float scale_mask_W = (this.maskBitmap.getWidth() * 1.0f) / viewWidth;
        float scale_mask_H = (this.maskBitmap.getHeight() * 1.0f) / viewHeight;
        maskMatrix.set(imageMatrix);
        maskMatrix.setScale(scale_mask_W, scale_mask_H);
    }

    private Paint layerPaint;
    /**
     * Brush width in picture pixels, computed as paintWidthPx divided by imageScale.
     */
    private int scaledPaintSize;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        try {
            if (this.sourceBitmap == null || this.viewWidth <= 0) {
                return;
            }
            if (useAi && aiBitmap != null) {
                if (this.lassoBitmap != null) {
                    drawCutouts(canvas, this.lassoBitmap);
                } else {
                    drawCutouts(canvas, this.aiBitmap);
                }
            } else {
                if (lassoBitmap != null) {
                    drawCutouts(canvas, this.lassoBitmap);
                } else {
                    drawCutouts(canvas, this.sourceBitmap);
                }
            }
            drawCenterIndicator(canvas);
            if (!overlayHidden) {
                canvas.drawCircle(centerX, centerY, paintRadius, cursorPaint);//切图圆圈
                if (operateMode == 0) {
                    drawPreview(canvas);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies the base on every frame, clears the mode-1 strokes from the copy in picture pixels
     * and draws it through imageMatrix. It then layers the mode-3 strokes, the live stroke and the
     * mask on top.
     */
    private void drawCutouts(Canvas canvas, Bitmap bitmap) {
        overlayBitmap = bitmap.copy(bitmap.getConfig(), true);
        overlayCanvas = new Canvas(overlayBitmap);

        overlayCanvas.save();
        for (CutoutData cutoutData : cutoutDataList) {
            // Each stored stroke is drawn with its own blur radius and picture-space width.
            maskPaint.setMaskFilter(new BlurMaskFilter(cutoutData.getRadius(), BlurMaskFilter.Blur.NORMAL));
            int color = cutoutData.getColor();
            maskPaint.setStrokeWidth(cutoutData.getStrokeWidth());
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            if (color == 1) {
                maskPaint.setStyle(Paint.Style.STROKE);
                overlayCanvas.drawPath(cutoutData.getOutlinePath(), maskPaint);
            }
        }

        // The live mode-1 stroke is cleared from the copy as well, along cutPath at the
        // picture-space width, so the cut appears under the finger while drawing.
        if (!overlayHidden && operateMode != 3) {
            maskPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.NORMAL));
            if (operateMode == 1) {
                maskPaint.setStrokeWidth(scaledPaintSize);
                maskPaint.setStyle(Paint.Style.STROKE);
                overlayCanvas.drawPath(cutPath, maskPaint);
            }
        }
        overlayCanvas.restore();
        // The copy reaches the screen with the strokes cleared on it, and drawPreview later paints
        // the same copy into the magnifier.
        canvas.drawBitmap(overlayBitmap, imageMatrix, bitmapPaint);

        // While eraseMode is on and no save is running, the picture is drawn again at alpha 100
        // over the cutout, so cleared areas show faintly.
        if (eraseMode) {
            if (!saving) {
//重影层
                bitmapPaint.setAlpha(100);
                canvas.drawBitmap(this.sourceBitmap, imageMatrix, bitmapPaint);
                bitmapPaint.setAlpha(255);
            }

        }
        // drawCutoutLayers opens a layer that drawActivePath and the mask then draw into, and
        // restoreToCount merges it; these steps must stay in this order.
        int layer = drawCutoutLayers(canvas);
        drawActivePath(canvas);
        if (this.maskBitmap != null) {
            // SRC_IN replaces each painted stroke pixel in the layer with the mask's picture pixel
            // and leaves the rest of the layer empty.
            canvas.drawBitmap(maskBitmap, maskMatrix, layerPaint);
        }
        canvas.restoreToCount(layer);
        if (this.operateMode == 0) {
            if (!overlayHidden) {
                canvas.drawPath(lassoPath, lassoLinePaint);
            }
        }
    }


    /**
     * Draws a square window in a top corner that shows the area around the touch point at the
     * view's own scale.
     */
    private void drawPreview(Canvas canvas) {
        // eraserBitmap is made once, transparent and the size of cropRect, and is copied every
        // frame to serve as a drawing surface.
        if (eraserBitmap == null) {
            if (sourceBitmap == null) {
                return;
            }
            float scale_L_W = (1.0f * cropRect.width()) / sourceBitmap.getWidth();
            float scale_C_H = (cropRect.height() * 1.0f) / sourceBitmap.getHeight();
            previewMatrix.postScale(scale_L_W, scale_C_H);
            eraserBitmap = Bitmap.createBitmap((int) cropRect.width(), (int) cropRect.height(), Bitmap.Config.ARGB_4444);
        }
        Bitmap dstBitmap = this.eraserBitmap.copy(this.eraserBitmap.getConfig(), true);
        int width = dstBitmap.getWidth();
        int height = dstBitmap.getHeight();
        Canvas dstCanvas = new Canvas(dstBitmap);
        // The overlay copy that drawCutouts put on screen is drawn at view coordinates, followed
        // by the lasso line and the cursor ring.
        if (overlayBitmap != null) {
            dstCanvas.drawBitmap(this.overlayBitmap, imageMatrix, bitmapPaint);
        }
        if (operateMode == 0) {
            dstCanvas.drawPath(lassoPath, lassoLinePaint);
        }
        dstCanvas.drawCircle(this.centerX, this.centerY, paintRadius, cursorPaint);
        previewShader = new BitmapShader(dstBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);//texture
        previewDrawable.getPaint().setShader(previewShader);

        // Shifts the shader so the touch point lands in the window's center, clamping the shift
        // near the edges of the bitmap. With previewHalfSize 150 and touch (400, 500), the shift
        // is (−250, −350); at (100, 100) it is (0, 0), which shows the top-left corner.
        boolean cxWidth = centerX > previewHalfSize && centerX < width - previewHalfSize;
        boolean cyHeight = centerY > previewHalfSize && centerY < height - previewHalfSize;
        //计算当前目标位置的偏移量
        if (cxWidth && cyHeight) {
            shaderMatrix.setTranslate(previewHalfSize - centerX, previewHalfSize - centerY);
        } else if (centerX < previewHalfSize && centerY < previewHalfSize) {
            shaderMatrix.setTranslate(0f, 0f);
        } else if (centerX < previewHalfSize && centerY > height - previewHalfSize) {
            shaderMatrix.setTranslate(0f, previewSize - height);
        } else if (centerX > width - previewHalfSize && centerY < previewHalfSize) {
            shaderMatrix.setTranslate(previewSize - width, 0f);
        } else if (centerX > width - previewHalfSize && centerY > height - previewHalfSize) {
            shaderMatrix.setTranslate(previewSize - width, previewSize - height);

        } else if (centerX < previewHalfSize) {
            shaderMatrix.setTranslate(0f, previewHalfSize - centerY * 1.0f);
        } else if (centerY < previewHalfSize) {
            shaderMatrix.setTranslate(previewHalfSize - centerX * 1.0f, 0f);
        } else if (centerY > height - previewHalfSize) {
            shaderMatrix.setTranslate(previewHalfSize - centerX * 1.0f, previewSize - height);
        } else if (centerX > width - previewHalfSize) {
            shaderMatrix.setTranslate(previewSize - width, previewHalfSize - centerY * 1.0f);
        }
        // The window moves to the right when the touch enters the top-left square of side
        // previewSize, and back to the left in the top-right square; elsewhere it stays where it
        // is.
        if (centerX < previewSize && centerY < previewSize) {
            previewOnRight = true;
        } else if (centerX > width - previewSize && centerY < previewSize) {
            previewOnRight = false;
        }

        if (previewOnRight) {//放大镜
            previewDrawable.setBounds(width - previewSize, 0, width, previewSize);
        } else {
            previewDrawable.setBounds(0, 0, previewSize, previewSize);
        }

        previewDrawable.getPaint().getShader().setLocalMatrix(shaderMatrix);
        previewDrawable.draw(canvas);
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setStyle(Paint.Style.STROKE);
        bitmapPaint.setStrokeWidth(5f);
        if (previewOnRight) {
            canvas.drawRect(width - previewSize, 0, width, previewSize, bitmapPaint);
        } else {
            canvas.drawRect(0, 0, previewSize, previewSize, bitmapPaint);
        }
    }

    /**
     * Draws the stroke in progress in view coordinates at paintWidthPx into the layer opened by
     * drawCutoutLayers. In eraseMode it is painted so the mask fills it; otherwise it is cleared
     * from the layer. The lasso line is drawn by drawCutouts instead.
     */
    private void drawActivePath(Canvas canvas) {
        canvas.save();
        if (!overlayHidden) {
            this.maskPaint.setStrokeWidth(this.paintWidthPx);
            maskPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.NORMAL));
            if (eraseMode) {
                maskPaint.setXfermode(null);
            } else {
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            if (operateMode == 3) {
                maskPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(erasePath, maskPaint);
            } else if (operateMode == 1) {
                maskPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(addPath, maskPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Opens a view-sized layer (31 is Canvas.ALL_SAVE_FLAG) and draws the stored mode-3 and mode-1
     * strokes along their view-space paths at their view-pixel width. Entries made in eraseMode
     * are painted and later filled from the mask; the others use CLEAR and remove earlier painted
     * strokes where they cross. Returns the save count for the caller to restore.
     */
    private int drawCutoutLayers(Canvas canvas) {
        int restore = canvas.saveLayer(new RectF(0.0f, 0.0f, viewWidth, viewHeight), null, 31);
        canvas.save();
        for (CutoutData cutoutData : cutoutDataList) {
            maskPaint.setMaskFilter(new BlurMaskFilter(cutoutData.getRadius(), BlurMaskFilter.Blur.NORMAL));
            int color = cutoutData.getColor();
            this.maskPaint.setStrokeWidth(cutoutData.getAngle());
            if (cutoutData.isEnabled()) {
                maskPaint.setXfermode(null);
            } else {
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            if (color == 3) {
                maskPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(cutoutData.getCutoutPath(), maskPaint);
            } else if (color == 1) {
                maskPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(cutoutData.getCutoutPath(), maskPaint);
            }

        }
        canvas.restore();
        return restore;
    }


    /**
     * When showPoint is set, a ring of the brush radius is stroked at centerY plus offset, and
     * with a nonzero offset a filled dot of indicatorRadius is drawn at centerY.
     */
    private void drawCenterIndicator(Canvas canvas) {
        if (showPoint) {
            if (offset != 0) {
                cursorPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX, centerY, indicatorRadius, cursorPaint);
            }

            cursorPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY + offset, paintRadius, cursorPaint);
        }
    }

    /**
     * View-space box around the lasso and mode-1 strokes, widened by half the brush. Bounds (100,
     * 200) to (400, 600) with a 56 px brush give (72, 172, 428, 628). If any side is exactly 0, as
     * in the reset state where right and bottom are 0, the rect is empty.
     */
    public RectF getCropRectFScale() {
        RectF rectF = new RectF();
        float left = this.cropLeft;
        if (left != 0.0f) {
            float top = this.cropTop;
            if (top != 0.0f) {
                float right = this.cropRight;
                if (right != 0.0f) {
                    float bottom = this.cropBottom;
                    if (bottom != 0.0f) {
                        int half = this.paintWidthPx / 2;
                        rectF.set((int) (left - ((float) half)), (int) (top - ((float) half)), (int) (right + ((float) half)), ((int) bottom) + half);
                    }
                }
            }
        }
        return rectF;
    }

    /**
     * Returns a copy of the AI cutout (when in use) or the picture, with the num-th newest lasso's
     * picture-space outline filled by the clearing eraser. With entries [lasso A, stroke, lasso
     * B], num 1 picks B and num 2 picks A; a num beyond the lasso count leaves the copy unchanged.
     */
    public Bitmap renderSelection(int num) {
        Bitmap bitmap;
        if (useAi && aiBitmap != null) {
            bitmap = aiBitmap.copy(aiBitmap.getConfig(), true);
        } else {
            bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        }
        Canvas canvas = new Canvas(bitmap);
        int size = cutoutDataList.size();
        int s = 0;
        while (true) {
            size--;
            if (size < 0) {
                break;
            }
            CutoutData cutoutData = cutoutDataList.get(size);
            if (cutoutData.getColor() == 0) {
                s++;
                modified = true;
                if (s == num) {
                    eraserPaint.setMaskFilter(new BlurMaskFilter(cutoutData.getRadius(), BlurMaskFilter.Blur.NORMAL));
                    eraserPaint.setStrokeWidth(cutoutData.getAngle());
                    eraserPaint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(cutoutData.getOutlinePath(), eraserPaint);
                    break;
                }
            }
        }
        // Sets eraserPaint back to its INNER blur and stroke style after the fill.
        eraserPaint.setMaskFilter(new BlurMaskFilter(this.gradientWidth, BlurMaskFilter.Blur.INNER));
        eraserPaint.setStyle(Paint.Style.STROKE);
        return bitmap;
    }

    /**
     * Cuts along a shape as a lasso would: the shape (in picture pixels) becomes a lasso entry, and
     * the LassoTask keeps the part of the current cutout inside it.
     */
    public void applyShape(Path shape) {
        if (this.sourceBitmap == null || lassoRunning) {
            return;
        }
        Path viewPath = new Path();
        // The picture-space shape is mapped through imageMatrix to become the view-space
        // cutoutPath; outlinePath keeps a copy of the shape, and that copy is what renderSelection
        // fills.
        shape.transform(imageMatrix, viewPath);
        CutoutData cutoutData = new CutoutData();
        cutoutData.setAngle(1);
        cutoutData.setColor(0);
        cutoutData.setRadius(gradientWidth);
        cutoutData.setOutlinePath(new Path(shape));
        cutoutData.setCutoutPath(viewPath);
        cutoutDataList.add(cutoutData);
        visibleDataList.add(cutoutData);
        // As a stroke does, a shape drops the entries that were undone.
        if (visibleDataList.size() != cutoutDataList.size()) {
            visibleDataList.clear();
            visibleDataList.addAll(cutoutDataList);
        }
        this.appliedCount = visibleDataList.size();
        cutoutState = 2;
        if (cutoutListener != null) {
            cutoutListener.onCutoutChanged(cutoutState, appliedCount, getNextSize());
        }
        lassoRunning = true;
        new LassoTask().execute();
    }

    /**
     * Steps the history back one entry: the entry stays in visibleDataList to be redone, and the
     * cutout is drawn without it.
     */
    public void undo() {
        if (!lassoRunning && appliedCount > 0) {
            stepHistory(appliedCount - 1);
        }
    }

    /**
     * Applies again the next entry that undo stepped back from.
     */
    public void redo() {
        if (!lassoRunning && getNextSize() > 0) {
            stepHistory(appliedCount + 1);
        }
    }

    // The first count entries of the history are the applied ones; the lassos among them cut again.
    private void stepHistory(int count) {
        appliedCount = count;
        cutoutDataList.clear();
        cutoutDataList.addAll(visibleDataList.subList(0, count));
        // With 4 entries in the history, count 3 gives state 0, count 0 gives 1 and count 4 gives
        // 2.
        cutoutState = getSate();
        // The lasso result is rebuilt synchronously on the UI thread from the applied lassos,
        // replacing whatever a background task left.
        lassoBitmap = rebuildLasso();
        if (cutoutListener != null) {
            cutoutListener.onCutoutChanged(cutoutState, appliedCount, getNextSize());
        }
        invalidate();
    }

    /**
     * The lasso result of the applied lassos, oldest first, each keeping the part of the result
     * before it that lies inside it; null without lassos.
     */
    private Bitmap rebuildLasso() {
        Bitmap result = null;
        // num counts from the newest lasso, so the loop begins with the oldest; with two lassos,
        // the older one runs against the base and the newer one against that result.
        for (int num = getShutSize(); num > 0; num--) {
            Bitmap selection = renderSelection(num);
            Bitmap base = result != null ? result : useAi && aiBitmap != null ? aiBitmap : sourceBitmap;
            nativeLasso(base, selection, selection.getWidth(), selection.getHeight());
            result = selection;
        }
        modified = false;
        return result;
    }

    /**
     * The cutout at the picture's own size, as the canvas shows it: the lasso result, else the AI
     * cutout (while in use), else the picture; the eraser strokes (mode 1) cleared from it and the
     * brush strokes (mode 3) painting the picture back in. Null before a picture is set.
     */
    public Bitmap getResultBitmap() {
        if (this.sourceBitmap == null) {
            return null;
        }
        Bitmap base;
        if (lassoBitmap != null) {
            base = lassoBitmap;
        } else if (useAi && aiBitmap != null) {
            base = aiBitmap;
        } else {
            base = sourceBitmap;
        }
        // A mutable ARGB_8888 copy, so the strokes never touch the base bitmap.
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        Paint sourcePaint = new Paint();
        sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        for (CutoutData cutoutData : cutoutDataList) {
            int color = cutoutData.getColor();
            // Lasso and mode-2 entries are skipped here; the lasso work is already contained in
            // lassoBitmap when that is set.
            if (color != 1 && color != 3) {
                continue;
            }
            strokePaint.setStrokeWidth(cutoutData.getStrokeWidth());
            // A zero radius leaves the stroke with a hard edge.
            strokePaint.setMaskFilter(cutoutData.getRadius() > 0
                    ? new BlurMaskFilter(cutoutData.getRadius(), BlurMaskFilter.Blur.NORMAL) : null);
            if (color == 1) {
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPath(cutoutData.getOutlinePath(), strokePaint);
            } else {
                // A mode-3 stroke is drawn into its own layer, and the picture is drawn over it
                // with SRC_IN so that only the stroke's area keeps picture pixels. Restoring the
                // layer then lays that patch onto the result.
                strokePaint.setXfermode(null);
                int layer = canvas.saveLayer(null, null);
                canvas.drawPath(cutoutData.getOutlinePath(), strokePaint);
                canvas.drawBitmap(sourceBitmap, 0, 0, sourcePaint);
                canvas.restoreToCount(layer);
            }
        }
        return result;
    }
}
