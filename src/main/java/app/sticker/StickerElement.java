/*
 * Draws a bitmap layer on a canvas, scaled into an inset display rectangle, with an outline path
 * under it in one of several styles chosen by a PaintConfig. When a bitmap arrives, the element
 * keeps an editable copy, computes bounds and the inset rectangle, and builds the draw matrix. It
 * then starts AbsorbTask to derive source outline paths in the background and sizes and places
 * itself in the frame. Once the task returns, applyFlip copies the source paths into the drawn
 * paths and scales and mirrors them to match the image, and flip() rebuilds both after each
 * toggle. A separate absorb mode renders the bitmap into a frame-sized snapshot and turns touches
 * into picked colors, reported through Listener and marked by a crosshair and ring that
 * drawHandles draws from the shared touchX, touchY, absorbMode, touchMoved and showCrosshair
 * state.
 */
package app.sticker;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.util.Pair;

import app.editor.style.AbsorbOptions;
import app.editor.style.EdgeItem;
import app.editor.style.PaintConfig;
import app.editor.style.StrokePath;

import app.image2.EdgePathFactory;

import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;
import com.fenvaro.layerlib.util.AxisLock;

import layer.element.BaseElement;

import com.fenvaro.cutoutfilterlib.filter.FilterType;

import host.ElementHost;

import util.DensityUtils;

import y4.BitmapHolder;

import z3.ColorRes;
import z3.DimenRes;

import java.util.Random;

public class StickerElement extends BaseElement implements BitmapHolder<Bitmap> {
    /**
     * The bitmap that drawContent draws; setBitmap, replaceBitmap, updateBitmap and copyFrom all
     * replace it.
     */
    private Bitmap bitmap;
    /**
     * A mutable copy made when a bitmap is set, or the same object as bitmap when copying runs out
     * of memory.
     */
    private Bitmap originalBitmap;
    /**
     * Maps bounds onto displayRect2, scaling about the bounds centre, with a negated x scale while
     * flipped horizontally.
     */
    private Matrix drawMatrix = new Matrix();
    /**
     * bounds inset on each side by about 9 to 10 percent, or less when randomized; null until a
     * bitmap has been set.
     */
    private RectF displayRect2;
    private RectF bounds;
    private int gap = 0;
    /**
     * Scales outline paths from bitmap pixel space to the size of displayRect2; rebuilt on each
     * applyFlip.
     */
    private Matrix transformMatrix = new Matrix();
    private boolean keepAspect = false;
    private int colorIndex = -1;
    private int lineColor;
    private int strokeWidth2 = 1;
    private int sizeDp = 1;
    private Paint.Style paintStyle = Paint.Style.STROKE;
    private float dashLength = 20f;
    private boolean autoFitDisabled = false;
    private float threshold = .5f;
    private int outlineWidth = 5;
    private boolean locked = false;
    private int layerIndex = 0;
    private int filterIndex = 0;
    private int effectIndex = 0;
    private float scale = 1.0f;
    private AxisLock flipMode = AxisLock.NONE;
    private Random random;
    private boolean restorePosition = false;
    private String name;
    /**
     * Size ratios to the linked element, filled by setLinkedElement and recomputed in setBitmap's
     * restore branch.
     */
    private float scaleX2 = 1, scaleY2 = 1;
    private ImageFilter.Type filter;
    private StickerElement linkedElement;
    private int seed = 0;
    private int alpha = 255;
    private EdgeItem matrixSettings = new EdgeItem();
    private CutoutParameter cutoutParameter;
    private String tag;
    private Pair<Class<? extends ImageFilter>, ? extends FilterType> filterMap;
    private Paint paint2;
    private Paint markerPaint;
    private Paint strokePaint;
    private Paint glowPaint;
    private Paint circlePaint;
    private Paint linePaint;
    private CornerPathEffect cornerEffect;
    /**
     * Paths that drawStroke draws; applyFlip rebuilds them from the matching source paths so
     * transforms never build up.
     */
    private Path strokePath, dashPath, absorbedPath;
    /**
     * Untransformed outline paths in bitmap coordinates, filled by AbsorbTask.onPostExecute.
     */
    private Path sourcePath, sourceDashPath, sourceAbsorbPath;
    private int touchPadding = 15;
    private boolean cutoutMode = false;
    private boolean absorbMode = false;
    private boolean touchMoved = false;
    /**
     * Radius of the ring drawn around the touch point in absorb mode.
     */
    private int radius = 100;
    private int touchRadius = 10;
    /**
     * Half the length of each crosshair arm.
     */
    private int crossHalfSize = 5;
    private float downX, downY;
    protected float touchX, touchY;
    private Canvas absorbCanvas;
    private int crossStroke = 2;
    private int touchSlop = 0;
    /**
     * Frame-sized ARGB_8888 snapshot that pickColor samples; it is created by setAbsorbMode and
     * freed by recycleAbsorb or recycleBitmaps.
     */
    private Bitmap absorbBitmap;
    private RectF absorbRect;
    private int strokeColor = Color.BLACK;
    private boolean randomized = false;
    private PaintConfig styleConfig;
    private Listener listener;
    /**
     * Forces the crosshair to show even with no touch in progress; set by showCrosshairMode and
     * cleared by touch-down or clearAbsorb.
     */
    private boolean showCrosshair = false;

    private AbsorbOptions absorbOptions = new AbsorbOptions();

    /**
     * Callbacks to the owner. available fires at the end of every setBitmap call. onHold comes
     * from a press, onFlip from a long press, onColorPicked from absorb sampling, and onAbsorbEnd
     * when resetTouch leaves absorb mode.
     */
    public interface Listener {
        void available();

        void onHold();

        void onFlip();

        void onColorPicked(int color);

        void onAbsorbEnd();
    }

    /**
     * Pixel sizes come from the host context's density and dimension resources, so the field
     * defaults above are overwritten before any paint is configured.
     */
    public StickerElement(ElementHost engine, String name) {
        super(engine);
        touchPadding = DensityUtils.dp2px(engine.getContext(), 2);
        lineColor = Color.parseColor("#000000");
        // The string resource is parsed with Color.parseColor, so it must hold a color string that
        // parseColor accepts.
        strokeColor = Color.parseColor(engine.getContext().getString(ColorRes.select_color_string));
        radius = DensityUtils.dp2px(engine.getContext(), 30);
        crossHalfSize = DensityUtils.dp2px(engine.getContext(), 2);
        cornerEffect = new CornerPathEffect(200);
        this.name = name;
        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setAntiAlias(true);
        random = new Random();
        setZOrder(2);

        // These resource sizes must be read before the paints below, which copy strokeWidth2 when
        // they are built.
        gap = resources.getDimensionPixelSize(DimenRes.gap);
        strokeWidth2 = resources.getDimensionPixelSize(DimenRes.stroke_width);
        dashLength = resources.getDimensionPixelSize(DimenRes.dash_length);
        outlineWidth = resources.getDimensionPixelSize(DimenRes.outline_width);

        strokePath = new Path();
        dashPath = new Path();
        absorbedPath = new Path();
        sourcePath = new Path();
        sourceDashPath = new Path();
        sourceAbsorbPath = new Path();

        strokePaint = new Paint();
        strokePaint.setColor(lineColor);
        strokePaint.setStrokeWidth(strokeWidth2);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.FILL);

        glowPaint = new Paint();
        glowPaint.setColor(Color.WHITE);
        // The glow is 1.3 times the stroke width and blurred with radius 30, so it spreads as a
        // soft halo beyond the outline.
        glowPaint.setStrokeWidth(strokeWidth2 * 1.3f);
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setAntiAlias(true);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setPathEffect(cornerEffect);
        glowPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.RED);
        markerPaint.setStrokeWidth(strokeWidth2);
        markerPaint.setAntiAlias(true);
        markerPaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setStrokeCap(Paint.Cap.ROUND);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setPathEffect(cornerEffect);

        // A value from 0 to 9999, fixed for the life of the element and exposed through getSeed.
        seed = random.nextInt(10000);

        // The system touch slop, which ACTION_MOVE in absorb mode must exceed before it samples
        // again.
        touchSlop = ViewConfiguration.get(engine.getContext()).getScaledTouchSlop();
        touchRadius = DensityUtils.dp2px(engine.getContext(), 10);

        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setAntiAlias(true);
        // The ring's width equals touchRadius, and pickColor recolors this paint, so the ring
        // shows the last picked color.
        circlePaint.setStrokeWidth(touchRadius);

        crossStroke = DensityUtils.dp2px(engine.getContext(), 1);
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(crossStroke);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setAntiAlias(true);
    }

    // Reads the pixel under (x, y) from the absorb snapshot and reports it when no channel is zero.
    private void pickColor(float x, float y) {
        // Set only when the sampled pixel passes the channel test below; otherwise nothing is
        // reported, although touchMoved is still set and the view is still refreshed.
        boolean firstLoad = false;
        if (absorbBitmap != null && !absorbBitmap.isRecycled()) {
            // The bounds are strict, so row 0 and column 0 are never sampled. Touch coordinates
            // are used directly as snapshot pixels, which matches because the snapshot is
            // frame-sized.
            if (x > 0 && x < absorbBitmap.getWidth()
                    && y > 0 && y < absorbBitmap.getHeight()) {

                touchMoved = true;
                int pixel = absorbBitmap.getPixel((int) x, (int) y);
                int r = Color.red(pixel);
                int b = Color.blue(pixel);
                int g = Color.green(pixel);
                // For example, 0x80FF0000 is not reported because its green and blue are 0, while
                // 0x80FF1020 is reported as opaque 0xFFFF1020, since alpha is dropped when
                // rebuilding with Color.rgb.
                if (Color.alpha(pixel) != 0 && (r != 0) && (b != 0) && (g != 0)) {
                    firstLoad = true;
                }
                if (listener != null && firstLoad) {
                    pixel = Color.rgb(r, g, b);
                    listener.onColorPicked(pixel);
                    circlePaint.setColor(pixel);
                }
                refresh();
            }
        }
    }

    /**
     * Does nothing until both rectangles exist. For a 1000x500 bitmap, displayRect2 is 90..910 by
     * 50..450, so sx = 820/1000 = 0.82 and sy = 400/500 = 0.8. Because the inset is symmetric, the
     * centre (500, 250) is the same for both rectangles.
     */
    private void updateMatrix() {
        if (displayRect2 == null || bounds == null) {
            return;
        }
        // The reset matters when flipMode is neither HORIZONTAL nor NONE: neither branch runs, so
        // the matrix stays the identity.
        drawMatrix.reset();
        float sx = displayRect2.width() / bounds.width();
        float sy = displayRect2.height() / bounds.height();
        if (flipMode == AxisLock.HORIZONTAL) {
            drawMatrix.setScale(sx * -1, sy, bounds.centerX(), bounds.centerY());
        } else if (flipMode == AxisLock.NONE) {
            drawMatrix.setScale(sx, sy, bounds.centerX(), bounds.centerY());
        }
    }

    /**
     * The outline style is picked by styleConfig.getRadius(), and 0 draws nothing. drawContent
     * calls this before drawing the bitmap, so the image covers any part of the outline that lies
     * under it.
     */
    private void drawStroke(Canvas canvas) {
        if (styleConfig == null) {
            return;
        }
        if (styleConfig.getRadius() != 0) {
            int p = styleConfig.getRadius();
            switch (p) {
                case 3:
                    if (!strokePath.isEmpty()) {
                        // Two passes: a black underlay wider by outlineWidth, then the line color
                        // at the normal width. Width and color are restored afterwards because the
                        // other cases reuse strokePaint as it stands.
                        strokePaint.setStrokeWidth(strokeWidth2 + outlineWidth);
                        strokePaint.setColor(Color.BLACK);
                        canvas.drawPath(strokePath, strokePaint);
                        strokePaint.setStrokeWidth(strokeWidth2);
                        strokePaint.setColor(lineColor);
                        canvas.drawPath(strokePath, strokePaint);
                    }
                    break;
                case 4:
                    if (!absorbedPath.isEmpty()) {
                        canvas.drawPath(absorbedPath, strokePaint);
                    }
                    break;
                case 6:
                    if (!dashPath.isEmpty()) {
                        canvas.drawPath(dashPath, strokePaint);
                    }
                    break;
                case 7:
                    // The guard tests absorbedPath, but the glow is drawn along strokePath, with
                    // absorbedPath drawn on top in the stroke style. The glow color is reset to
                    // lineColor on each draw, so color changes show at once.
                    if (!absorbedPath.isEmpty()) {
                        glowPaint.setStrokeWidth(strokeWidth2 * 1.5f);
                        glowPaint.setColor(lineColor);
                        canvas.drawPath(strokePath, glowPaint);

                        canvas.drawPath(absorbedPath, strokePaint);
                    }
                    break;
                case 8:
                    if (!absorbedPath.isEmpty()) {
                        // markerPaint is red and twice the stroke width (see setStyle), so a red
                        // band shows on both sides of the stroke.
                        canvas.drawPath(absorbedPath, markerPaint);
                        canvas.drawPath(absorbedPath, strokePaint);
                    }
                    break;
                default:
                    if (!strokePath.isEmpty()) {
                        canvas.drawPath(strokePath, strokePaint);
                    }
                    break;
            }
        }
    }

    @Override
    protected int getMaxSize() {
        return -1;
    }

    @Override
    public void drawHandles(Canvas canvas) {
        super.drawHandles(canvas);
        // && binds tighter than ||, so this shows while an absorb touch is active or whenever
        // showCrosshair is set.
        if (absorbMode && touchMoved || showCrosshair) {
            // Alpha and width are set on every call because this same paint is switched to the
            // faint wide ring just below.
            linePaint.setAlpha(255);
            linePaint.setStrokeWidth(crossStroke);
            canvas.drawLine(touchX - crossHalfSize, touchY, touchX + crossHalfSize, touchY, linePaint);
            canvas.drawLine(touchX, touchY - crossHalfSize, touchX, touchY + crossHalfSize, linePaint);

            // A translucent white ring two pixels wider is drawn first, and the picked-color ring
            // goes over it, leaving a thin light border on each side.
            linePaint.setAlpha(120);
            linePaint.setStrokeWidth(touchRadius + 2);
            canvas.drawCircle(touchX, touchY, radius, linePaint);
            canvas.drawCircle(touchX, touchY, radius, circlePaint);
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Uses its argument rather than the field. It returns early until both a bitmap and
     * displayRect2 exist, and before AbsorbTask finishes it only copies empty source paths.
     */
    public void applyFlip(AxisLock flipMode) {
        if (bitmap == null || displayRect2 == null) {
            return;
        }
        transformMatrix.reset();
        strokePath.reset();
        dashPath.reset();
        absorbedPath.reset();
        strokePath.addPath(sourcePath);
        dashPath.addPath(sourceDashPath);
        absorbedPath.addPath(sourceAbsorbPath);
        // Path points run from 0 to the bitmap size, and scaling about the display centre lands
        // them on the image. For the 1000x500 example, x = 0 maps to 500 + (0 - 500) * 0.82 = 90,
        // the left edge of displayRect2.
        float sx = displayRect2.width() * 1.0f / bitmap.getWidth();
        float sy = displayRect2.height() * 1.0f / bitmap.getHeight();
        if (flipMode == AxisLock.HORIZONTAL) {
            transformMatrix.setScale(-sx, sy, displayRect2.centerX(), displayRect2.centerY());
        } else if (flipMode == AxisLock.NONE) {
            transformMatrix.setScale(sx, sy, displayRect2.centerX(), displayRect2.centerY());
        }
        // In cutout mode only the stroke path is scaled 0.1 further, so it sits outside the image.
        // With sx = 0.82, x = 0 maps to 500 - 500 * 0.92 = 40, which is 50 px left of the image
        // edge.
        if (cutoutMode) {
            Matrix tempMatrix = new Matrix();
            if (flipMode == AxisLock.HORIZONTAL) {
                tempMatrix.setScale(-(sx + 0.1f), sy + 0.1f, displayRect2.centerX(), displayRect2.centerY());
            } else if (flipMode == AxisLock.NONE) {
                tempMatrix.setScale(sx + 0.1f, sy + 0.1f, displayRect2.centerX(), displayRect2.centerY());
            }
            strokePath.transform(tempMatrix);
        } else {
            strokePath.transform(transformMatrix);
        }
        dashPath.transform(transformMatrix);
        absorbedPath.transform(transformMatrix);
    }

    public void setLinkedElement(StickerElement linkedElement) {
        this.linkedElement = linkedElement;
        // Both scales are taken from the linked element's getTotalScaleY. setBitmap's restore
        // branch later replaces them with measured ratios.
        if (linkedElement != null) {
            scaleY2 = linkedElement.getTotalScaleY();
            scaleX2 = linkedElement.getTotalScaleY();
        }
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    public void setRandomized(boolean randomized) {
        this.randomized = randomized;
    }

    /**
     * Stores the bitmap every time, but sizing and placement run only when the element is unlocked
     * and the bitmap is usable. A locked element just refreshes, and available fires in every
     * case, even for null.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null && !locked && !bitmap.isRecycled()) {
            try {
                originalBitmap = this.bitmap.copy(this.bitmap.getConfig(), true);
            } catch (OutOfMemoryError e) {
                System.gc();
                originalBitmap = this.bitmap;
            }

            bounds = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());

            // Each side is inset 10 percent, then the larger of the two insets drops to 9 percent.
            // For 1000x500, dx becomes 90 and dy stays 50; when randomized, they become 72 and 40.
            float dx = bounds.width() * 0.1f;
            float dy = bounds.height() * 0.1f;
            if (dx > dy) {
                dx = bounds.width() * 0.09f;
            } else {
                dy = bounds.height() * 0.09f;
            }
            if (randomized) {
                dx *= .8f;
                dy *= .8f;
            }
            displayRect2 = new RectF(bounds.left + dx, bounds.top + dy, bounds.right - dx, bounds.bottom - dy);
            updateMatrix();
            // The outline arrives later through onPostExecute, so the first draws show the image
            // with no outline.
            new AbsorbTask().execute(this.bitmap);

            if (updateTransform()) {
                refresh();
            }
            if (!autoFitDisabled) {
                // Auto-placement has two paths. A copy made through the copy handle sits near its
                // source at the same on-screen size; any other bitmap is scaled against the frame.
                if (!randomized) {
                    if (restorePosition) {
                        if (linkedElement != null) {
                            // The offset is plus or minus 15 percent of the display width on both
                            // axes. A width of 820 gives plus or minus 123 px, with each sign
                            // picked at random.
                            int mx = (int) (displayRect2.width() * 0.15f) * (random.nextInt(2) == 1 ? 1 : -1);
                            int my = (int) (displayRect2.width() * 0.15f) * (random.nextInt(2) == 1 ? 1 : -1);
                            RectF bounds = linkedElement.getDisplayRect();
                            float[] pts = linkedElement.getMappedPoints();
                            // When rotated, the distances from the first mapped point to the
                            // second and third give the linked element's on-screen sides. For
                            // example, points (0,0) and (300,400) give 500; with an own display
                            // width of 250, scaleX2 is 2.
                            if (linkedElement.getAngle() != 0) {
                                float p2x = pts[2] - pts[0];
                                float p2y = pts[3] - pts[1];
                                float p3x = pts[4] - pts[0];
                                float p3y = pts[5] - pts[1];
                                float ll1 = (float) Math.sqrt(p2x * p2x + p2y * p2y);
                                float ll2 = (float) Math.sqrt(p3x * p3x + p3y * p3y);
                                scaleX2 = ll1 / getDisplayRect().width();
                                scaleY2 = ll2 / getDisplayRect().height();
                            } else {
                                scaleX2 = linkedElement.getDisplayRect().width() / getDisplayRect().width();
                                scaleY2 = linkedElement.getDisplayRect().height() / getDisplayRect().height();
                            }
                            applyScale(scaleX2, scaleY2, false);
                            // Moves this element's centre onto the linked element's centre, then
                            // adds the random offset.
                            translate(bounds.centerX() - getDisplayRect().centerX() + mx
                                    , bounds.centerY() - getDisplayRect().centerY() + my);
                        }
                        // Cleared here so later calls take the frame-fit path; it stays set only
                        // when randomized or auto-fit is off.
                        restorePosition = false;
                    } else {
                        // For a 1000x1000 frame and an 820x400 display, sx = 0.82 and sy = 0.4,
                        // and sx/sy = 2.05, so s = 1/0.4/4 = 0.625. A 600x400 display has ratio
                        // 1.5, giving s = 1/0.4/2 = 1.25. If either ratio is 1 or more, s stays
                        // the smaller ratio.
                        float sx = displayRect2.width() * 1f / frame.width();
                        float sy = displayRect2.height() * 1f / frame.height();
                        float s = Math.min(sx, sy);
                        if (sx < 1 && sy < 1) {
                            if (sx / sy < 2.0) {
                                s = 1f / s / 2.0f;
                            } else {
                                s = 1f / s / 4.0f;
                            }
                        }
                        applyScale(s, s, false);
                    }
                }
            }
            if (randomized) {
                // Each offset is 0 to 199 px with a random sign, applied after shrinking to 70
                // percent. translateUnchecked is used while restorePosition is still set.
                int tx = random.nextInt(200) * (random.nextInt(2) == 1 ? 1 : -1);
                int ty = random.nextInt(200) * (random.nextInt(2) == 1 ? 1 : -1);
                scaleBy(.7f, .7f);
                if (restorePosition) {
                    translateUnchecked(tx, ty);
                } else {
                    translate(tx, ty);
                }
            }
        }
        if (locked) {
            refresh();

        }
        if (listener != null) {
            listener.available();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLineColor(int color, boolean refresh) {
        lineColor = color;
        // The fill color is also written back into the shared PaintConfig, so getStyle reflects
        // the new color.
        if (styleConfig != null) {
            styleConfig.setFillColor(lineColor);
        }
        strokePaint.setColor(lineColor);
        if (refresh) {
            refresh();
        }
    }

    public boolean isRandomized() {
        return randomized;
    }

    public void setRestorePositionAnchor(AbsorbOptions absorbOptions) {
        this.absorbOptions = absorbOptions;
    }

    /**
     * styleConfig must be non-null, and getText must be a color string that Color.parseColor
     * accepts, or this throws before anything is applied.
     */
    public void setStyle(PaintConfig styleConfig) {
        this.styleConfig = styleConfig;
        lineColor = Color.parseColor(styleConfig.getText());
        keepAspect = styleConfig.isFilterBitmap();
        colorIndex = styleConfig.getShadowColor();
        sizeDp = styleConfig.getTextSize();
        strokeWidth2 = DensityUtils.dp2px(host.getContext(), styleConfig.getTextSize());
        paintStyle = styleConfig.getStyle();

        strokePaint.setStrokeWidth(strokeWidth2);
        strokePaint.setColor(lineColor);
        strokePaint.setStyle(paintStyle);

        markerPaint.setStrokeWidth(strokeWidth2 * 2);
        markerPaint.setStyle(paintStyle);

        // With a 6 px stroke, the dash and gap are 12 px each and the phase is 6 px.
        dashLength = strokeWidth2 * 2;

        if (styleConfig.isDither()) {
            strokePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, dashLength / 2));
        } else {
            strokePaint.setPathEffect(null);
        }
        // Checked after the dither choice, so radius style 3 always ends up with the corner effect
        // in place of any dash.
        if (styleConfig.getRadius() == 3) {
            strokePaint.setPathEffect(cornerEffect);
        }
        refresh();
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onLongPress2() {
        // Flips are reported to the listener only and are gated by
        // DensityUtils.isClickAllowed(500). The element does not flip itself here, unlike
        // onDoubleTap.
        if (listener != null) {
            if (DensityUtils.isClickAllowed(500)) {
                listener.onFlip();
            }
        }
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    /**
     * Returns null when no usable original exists. After an OutOfMemoryError, the returned object
     * is originalBitmap itself, shared with this element.
     */
    public Bitmap copyOriginalBitmap() {
        Bitmap bitmap = null;
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            try {
                bitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
            } catch (OutOfMemoryError e) {
                System.gc();
                bitmap = originalBitmap;
            }
        }
        return bitmap;
    }

    public void setStrokeSize(int size, int style) {
        sizeDp = size;
        if (styleConfig != null) {
            styleConfig.setTextSize(size);
        }
        strokeWidth2 = DensityUtils.dp2px(host.getContext(), size);
        strokePaint.setStrokeWidth(strokeWidth2);
        // Only style 2 installs a dash here; other styles keep whatever path effect strokePaint
        // already has.
        if (style == 2) {
            dashLength = strokeWidth2 * 2;
            strokePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, dashLength / 2));
        }
        markerPaint.setStrokeWidth(strokeWidth2 * 2);
        refresh();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // paint2 draws the bitmap in drawContent and also draws the absorb snapshot, so both use
        // this alpha.
        paint2.setAlpha(alpha);
        refresh();
    }

    public int getSeed() {
        return seed;
    }

    public CutoutParameter getCutoutParameter() {
        return cutoutParameter;
    }

    public EdgeItem getMatrixSettings() {
        return matrixSettings;
    }

    public float getScale() {
        return scale;
    }

    public String getTag() {
        return tag;
    }

    public Pair<Class<? extends ImageFilter>, ? extends FilterType> getFilterMap() {
        return filterMap;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    public ImageFilter.Type getFilterType() {
        return filter;
    }

    public AxisLock getFlipMode() {
        return flipMode;
    }

    public String getName() {
        return name;
    }

    public int getLineColor() {
        return lineColor;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (bitmap != null) {
            drawStroke(canvas);
            canvas.drawBitmap(bitmap, drawMatrix, paint2);
        }
    }

    public AbsorbOptions getAbsorbOptions() {
        return absorbOptions;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public PaintConfig getStyle() {
        return styleConfig;
    }

    @Override
    public boolean resetTouch(MotionEvent event) {
        // Absorb mode ends on reset only when a listener is set; with no listener, absorbMode
        // stays on after the gesture.
        touchMoved = false;
        if (listener != null) {
            if (absorbMode) {
                absorbMode = false;
                listener.onAbsorbEnd();
            }
        }
        return super.resetTouch(event);
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public int getSizeDp() {
        return sizeDp;
    }

    public int getAlpha() {
        return alpha;
    }

    @Override
    public void onPressed() {
        if (listener != null) {
            if (DensityUtils.isClickAllowed(500)) {
                listener.onHold();
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return super.onSingleTapUp(event);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isCutoutMode() {
        return cutoutMode;
    }

    public boolean isKeepAspect() {
        return keepAspect;
    }

    @Override
    public void onDoubleTap() {
        if (DensityUtils.isClickAllowed(500)) {
            flip();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In absorb mode every event is consumed here, so the base class sees no drags, taps or
        // handle gestures.
        if (absorbMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = downX = event.getX();
                    touchY = downY = event.getY();
                    // A touch-down samples at once and hides any forced crosshair, so the
                    // crosshair from now on follows the finger.
                    touchMoved = true;
                    showCrosshair = false;
                    pickColor(touchX, touchY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = event.getX();
                    touchY = event.getY();
                    int dx = (int) (touchX - downX);
                    boolean moved = false;
                    int dy = (int) (touchY - downY);
                    // The distance is measured from the down point, not from the last move. With a
                    // slop of 16, a move of (10, 12) samples nothing, while (20, 0) samples.
                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        moved = true;
                    }
                    if (moved) {
                        touchMoved = true;
                        pickColor(touchX, touchY);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Clearing touchMoved hides the crosshair on lift unless showCrosshair is set.
                    touchMoved = false;
                    break;
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Repeats setBitmap's setup but ignores locked, skips linked, random and frame-fit placement,
     * centres in the frame instead, and never calls available.
     */
    public void replaceBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                originalBitmap = this.bitmap.copy(this.bitmap.getConfig(), true);
            } catch (OutOfMemoryError e) {
                System.gc();
                originalBitmap = this.bitmap;
            }

            bounds = new RectF(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());

            float dx = bounds.width() * 0.1f;
            float dy = bounds.height() * 0.1f;
            if (dx > dy) {
                dx = bounds.width() * 0.09f;
            } else {
                dy = bounds.height() * 0.09f;
            }
            if (randomized) {
                dx *= .8f;
                dy *= .8f;
            }
            displayRect2 = new RectF(bounds.left + dx, bounds.top + dy, bounds.right - dx, bounds.bottom - dy);
            updateMatrix();
            new AbsorbTask().execute(this.bitmap);
            if (updateTransform()) {
                refresh();
            }
            centerInFrame();
        }
    }

    public void clearAbsorb() {
        absorbMode = false;
        touchMoved = false;
        showCrosshair = false;
        refresh();
    }

    /**
     * bitmap and originalBitmap keep their recycled references, so later calls see isRecycled;
     * only absorbBitmap is set to null, so setAbsorbMode allocates a fresh snapshot.
     */
    public void recycleBitmaps() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        if (absorbBitmap != null && !absorbBitmap.isRecycled()) {
            absorbBitmap.recycle();
            absorbBitmap = null;
        }
    }

    public void recycleAbsorb() {
        absorbMode = false;
        touchMoved = false;
        showCrosshair = false;
        if (absorbBitmap != null && !absorbBitmap.isRecycled()) {
            absorbBitmap.recycle();
            absorbBitmap = null;
        }
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * Needs a bitmap; without one, absorbMode stays unchanged. The snapshot is allocated once at
     * frame size and reused, then cleared on each call before the bitmap is redrawn.
     */
    public void setAbsorbMode(boolean mode) {
        try {
            if (bitmap != null) {
                absorbMode = mode;
                if (absorbBitmap == null || (absorbBitmap != null && absorbBitmap.isRecycled())) {
                    absorbBitmap = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
                }
                if (absorbBitmap != null && !absorbBitmap.isRecycled()) {
                    absorbCanvas = new Canvas(absorbBitmap);
                    absorbBitmap.eraseColor(Color.TRANSPARENT);
                    // The bitmap is stretched to fill the rectangle from getRotatedBounds, which
                    // puts it where pickColor's frame coordinates expect it.
                    absorbRect = getRotatedBounds();
                    absorbCanvas.drawBitmap(bitmap, null, absorbRect, paint2);
                }
            }
        } catch (OutOfMemoryError e) {
            Log.e("StickerElement", "setAbsorbMode OutOfMemoryError" + e.getMessage());
        }
    }

    public void updateBitmap(Bitmap bitmap) {
        // Only the drawn image changes; bounds, displayRect2, the draw matrix and the outline
        // paths stay those of the previous bitmap.
        this.bitmap = bitmap;
        refresh();
    }

    public void setRestorePosition(boolean change) {
        restorePosition = change;
    }

    /**
     * The copy handle: a second layer of the same picture, as large as this one and placed near
     * it (the restore path of setBitmap).
     */
    @Override
    public void onCopyHandleClick() {
        StickerElement copy = new StickerElement(host, name);
        copy.setLinkedElement(this);
        copy.setRestorePosition(true);
        // The new element gets the same Bitmap object; its setBitmap makes its own originalBitmap
        // copy from it.
        host.addElement(copy, () -> copy.setBitmap(bitmap));
    }

    /**
     * styleConfig must be non-null on the source. bitmap, styleConfig, matrixSettings and
     * filterMap are shared by reference, not copied.
     */
    public void copyFrom(StickerElement another) {
        bitmap = another.getBitmap();
        // Only bounds is filled here, never displayRect2, so on a fresh element applyFlip and
        // updateMatrix return early until a bitmap is set.
        if (displayRect2 == null && bitmap != null) {
            bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        randomized = another.isRandomized();
        filter = another.getFilterType();
        flipMode = another.getFlipMode();
        filterIndex = another.getFilterIndex();
        lineColor = another.getLineColor();
        strokeWidth2 = another.getSizeDp();
        styleConfig = another.getStyle();
        layerIndex = another.getLayerIndex();
        locked = another.isLocked();
        scale = another.getScale();
        keepAspect = another.isKeepAspect();
        colorIndex = another.getColorIndex();
        alpha = another.getAlpha();
        matrixSettings = another.getMatrixSettings();
        filterMap = another.getFilterMap();
        // Overwrites the strokeWidth2 value taken from getSizeDp a few lines up, so the width
        // always follows the style's text size.
        sizeDp = styleConfig.getTextSize();
        strokeWidth2 = DensityUtils.dp2px(host.getContext(), styleConfig.getTextSize());
        paintStyle = styleConfig.getStyle();
        strokePaint.setStrokeWidth(strokeWidth2);
        strokePaint.setColor(lineColor);
        strokePaint.setStyle(paintStyle);
        cutoutParameter = another.getCutoutParameter();
        tag = another.getTag();
        cutoutMode = another.isCutoutMode();
        paint2.setAlpha(alpha);
        dashLength = strokeWidth2 * 2;
        if (styleConfig.isDither()) {
            strokePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, dashLength / 2));
        } else {
            strokePaint.setPathEffect(null);
        }
        if (styleConfig.getRadius() == 3) {
            strokePaint.setPathEffect(cornerEffect);
        }
        setState(8);
        applyFlip(flipMode);
        updateMatrix();
        refresh();
    }

    /**
     * Toggles only between NONE and HORIZONTAL; any other mode is left as it is, but paths and
     * matrix are still rebuilt.
     */
    public void flip() {
        if (flipMode == AxisLock.NONE) {
            flipMode = AxisLock.HORIZONTAL;
        } else if (flipMode == AxisLock.HORIZONTAL) {
            flipMode = AxisLock.NONE;
        }
        applyFlip(flipMode);
        updateMatrix();
        refresh();
    }

    public void setScale2(float scale) {
        this.scale = scale;
    }

    public void setMatrixSettings(EdgeItem matrixSettings) {
        // A null argument is ignored. Otherwise the four values go into a fresh EdgeItem, so later
        // edits to the argument do not reach this element.
        if (matrixSettings != null) {
            this.matrixSettings = new EdgeItem();
            this.matrixSettings.setBrightness(matrixSettings.getBrightness());
            this.matrixSettings.setContrast(matrixSettings.getContrast());
            this.matrixSettings.setHue(matrixSettings.getHue());
            this.matrixSettings.setSaturation(matrixSettings.getSaturation());
        }
    }

    public void setFilterType(ImageFilter.Type filter) {
        this.filter = filter;
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    public void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    public void setFilterMap(Pair<Class<? extends ImageFilter>, ? extends FilterType> filterMap) {
        this.filterMap = filterMap;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        this.cutoutParameter = cutoutParameter;
        if (cutoutParameter != null) {
            // A null parameter leaves cutoutMode as it was. The flag is read by applyFlip and
            // AbsorbTask, so it must be set before the bitmap to affect the first outline.
            this.cutoutMode = cutoutParameter.isShowBorder();
        }
    }

    public void showCrosshairMode() {
        showCrosshair = true;
        // (0, 0) means no touch has happened yet, so the crosshair starts at the frame centre.
        // Sampling needs a snapshot from setAbsorbMode.
        if (touchX == 0 && touchY == 0) {
            touchX = frame.centerX();
            touchY = frame.centerY();
        }
        pickColor(touchX, touchY);
    }

    // Builds the outline paths from a copy of the bitmap off the UI thread, then re-applies the flip.
    class AbsorbTask extends AsyncTask<Bitmap, String, String> {
        private StrokePath result;

        @Override
        protected String doInBackground(Bitmap... params) {
            Bitmap bitmap = params[0];
            // The task works on a private copy, which it recycles once path building finishes. The
            // result is kept in a field for onPostExecute on the main thread.
            Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
            result = EdgePathFactory.createTornEdge(host.getContext(), copy, 4);
            if (copy != null) {
                copy.recycle();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            StrokePath path = result;
            if (path != null) {
                // Cutout mode outlines the inner path and other modes the whole path; sourcePath
                // takes the result's object rather than a copy.
                if (cutoutMode) {
                    sourcePath = path.getInnerPath();
                } else {
                    sourcePath = path.getWholePath();
                }
                if (path.getLeftPath() != null) {
                    sourceDashPath.reset();
                    sourceDashPath.addPath(path.getLeftPath());
                }
                if (path.getInnerPath() != null) {
                    sourceAbsorbPath.reset();
                    sourceAbsorbPath.addPath(path.getInnerPath());
                }
            }
            // Uses the current flipMode, so a flip made while the task ran is kept when the paths
            // are rebuilt.
            applyFlip(flipMode);
            refresh();
        }
    }
}
