/*
 * Provides the shared geometry and touch behavior for an editable element on a layer: a Matrix
 * maps the element's content rectangle into host coordinates, and updateGeometry derives from it
 * the axis-aligned displayRect, the four mapped corners, the four handle squares and the hit
 * region. Layout arrives through layout or updateRects, which record the frame, call
 * updateTransform to fit the content on first use and rescale it when the frame changes, and then
 * refresh the geometry. Most transform methods do nothing until that first pass has set
 * initialized. Touch starts in onDown, which snapshots the matrix and picks a handle;
 * onTouchEvent, onScroll and onScale then rotate, scale or move the matrix and call refresh so the
 * host redraws. Subclasses supply drawContent and getMaxSize.
 */
package layer.element;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.OvershootInterpolator;

import java.util.concurrent.atomic.AtomicBoolean;

import host.ElementHost;
import res.ColorIds;
import res.DimenIds;
import res.DrawableIds;
import com.fenvaro.layerlib.util.GeometryUtils;

/**
 * Base class for all editable layer elements, providing shared transformation,
 * touch handling, and drawing logic.
 */
public abstract class BaseElement implements Element, GestureDetector.OnGestureListener {

    /**
     * Unit rectangle used as the initial, not yet set bounds.
     */
    public static final RectF
            UNIT_RECT = new RectF(0.0f, 0.0f, 1.0f, 1.0f);

    /**
     * Supplies the context for resources, its own state for drawHandles, invalidate for redraws,
     * gesture enabling during rotation, and removal on delete.
     */
    protected final ElementHost host;

    /**
     * Layer area in host coordinates; snapping, guide lines, scroll limits and frame-change
     * rescaling are all measured against it.
     */
    public RectF frame = new RectF(UNIT_RECT);
    /**
     * Together with baseRect, set by updateRects unless fixedSize; updateTransform maps this
     * rectangle through the base-to-frame scale to get the anchor rectangle.
     */
    private RectF initialRect = new RectF(UNIT_RECT);
    private RectF baseRect = new RectF(UNIT_RECT);
    /**
     * Anchor rectangle from the previous updateTransform; while it still equals UNIT_RECT, no
     * frame-change rescale is attempted.
     */
    private RectF lastRect = new RectF(UNIT_RECT);
    private RectF tempRect = new RectF(UNIT_RECT);
    /**
     * Frame size that the pending position in pendingX and pendingY was recorded against; a zero
     * value keeps the pending resize waiting.
     */
    private float baseWidth;
    private float baseHeight;
    /**
     * Running sum of every translation applied through translate, moveBy, centerInFrame,
     * translateUnchecked and the alignment step in updateGeometry.
     */
    protected float offsetX = 0.0f, offsetY = 0.0f;
    protected float angle = 0.0f;

    /**
     * Last correction computed by centerInFrame, kept even when the element is not yet initialized
     * and no move happens.
     */
    private float centerOffsetX = 0.0f;
    private float centerOffsetY = 0.0f;

    /**
     * Starts at 8; handles, dragging, rotating and scaling only act while the state is 8.
     */
    private int state;

    /**
     * Accumulates the differences between successive factors passed to applyScale, not their
     * product.
     */
    protected float totalScaleX = 1f;
    protected float totalScaleY = 1f;
    /**
     * Factor from the previous applyScale call; setScale resets it so that the next delta is
     * measured from that value.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;

    /**
     * scaleBy refuses a step when its zoomDelta does not exceed this value.
     */
    private final float SCALE_THRESHOLD = 0.15f;

    private Paint paint;
    protected Resources resources;
    private int accentColor;
    public int handleSize;
    private Rect deleteRect;
    private Rect rotateRect;

    private Rect resizeRect;
    private Rect copyRect;
    private Drawable deleteIcon;
    private Drawable rotateIcon;
    private Drawable extraIcon;

    private Drawable resizeIcon;
    private Drawable copyIcon;
    private int strokeWidth = 2;

    /**
     * Exact rotated outline used for touch hit testing; clipRegion bounds it and outlinePath
     * describes its shape.
     */
    private Region hitRegion;
    private Region clipRegion;
    private Path outlinePath;

    private Paint guidePaint;

    private PathEffect dashEffect;

    /**
     * When set, the next layout pass centers the content in the frame; centerTo throws unless this
     * is true.
     */
    protected boolean needsCenter = false;
    private boolean needsRecenter = false;

    /**
     * Maps content coordinates to host coordinates; savedMatrix holds the copy taken in onDown,
     * which applyScale restores when asked to reset.
     */
    protected Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();

    /**
     * Cleared atomically by updateGeometry, so the alignment step runs once for each time the flag
     * is set.
     */
    protected final AtomicBoolean dirty = new AtomicBoolean();

    /**
     * Axis-aligned bounds of the content rectangle after the matrix, in host coordinates.
     */
    private final RectF displayRect = new RectF();
    /**
     * Mapped corners as x,y pairs in the order top-left, top-right, bottom-left, bottom-right, so
     * indices 6 and 7 hold the bottom-right corner.
     */
    private final float[] mappedPoints = new float[8];

    /**
     * Unmapped corners of the content rectangle in the same order as mappedPoints; the last set
     * values are kept when the content rectangle is null.
     */
    protected final float[] sourcePoints = new float[8];

    /**
     * Becomes true the first time updateTransform runs with a content rectangle after bounds have
     * been given.
     */
    private boolean initialized = false;

    /**
     * When true and initialized, updateTransform returns at once and updateRects leaves
     * initialRect and baseRect unchanged.
     */
    private boolean fixedSize = false;

    /**
     * Set in onDown when the touch lands on the rotate square; onTouchEvent then rotates and
     * scales instead of dragging.
     */
    public boolean rotateHandlePressed = false;

    private boolean deleteHandlePressed = false;

    /**
     * Set in onDown when the resize or copy handle is hit; consumeActionPending reads and clears
     * it.
     */
    private boolean actionPending = false;

    private boolean touchIdle = false;

    /**
     * Default return value of onTouchEvent, so touch events are reported as handled for as long as
     * a pinch is running.
     */
    private boolean isScaling = false;

    private boolean singleTouchEnabled = true;

    private boolean dragEnabled = true;

    /**
     * Chooses between scaling about the last anchor's center and then moving to the frame center,
     * or scaling about the origin and moving to the anchor's top-left.
     */
    private boolean preserveAnchor = true;

    private boolean hidden = false;

    /**
     * slope is the top edge's rise over run from the last rotate move; rotationDelta and zoomDelta
     * hold the last computed rotation and zoom test values.
     */
    private float slope = 0.0f, rotationDelta, zoomDelta;

    private boolean rotating = false;
    private boolean scrolling = false;

    /**
     * Factor from the previous scaleBy call; it starts at 0, so the first call always adds its
     * whole factor to zoomDelta.
     */
    private float lastZoomX;

    /**
     * Touch position from onDown, moved forward only by drag moves, so rotation is measured from
     * the original down point.
     */
    private int lastX;
    private int lastY;

    private final int MARGIN = 5;

    private final int PADDING = 3;

    /**
     * Pending target for the display center, replaced by its value rescaled to the current frame
     * when applied in updateRects.
     */
    private float pendingX;

    private float pendingY;
    /**
     * True while the display center lies within 3 pixels of the frame center on that axis; the
     * matching guide line is then drawn solid in the accent color.
     */
    private boolean snapX = false;
    private boolean snapY = false;

    private boolean showOutline = false;

    private boolean showHandles = true;

    private boolean showFrame = true;

    private int outlineColor = Color.WHITE;
    private boolean lockDelete = false;

    private boolean showBorder = true;

    /**
     * Recomputed on every single-finger scroll; when false the scroll step is dropped.
     */
    private boolean withinBounds = true;

    /**
     * Set through setPendingReposition; updateTransform then translates by the current offsetX and
     * offsetY once and clears it.
     */
    private boolean pendingCenter = false;

    private boolean reservedFlag = false, spareFlag = false;

    /**
     * True from animation start to end or cancel; pinch scaling and onScaleBegin are ignored
     * meanwhile.
     */
    private boolean animating = false;

    /**
     * displayRect width when the scale animation started, used to undo any leftover growth at the
     * end.
     */
    private float animationStartWidth = 1;

    /**
     * Set through setPendingCenter; the next updateRects clears it and calls centerInFrame.
     */
    private boolean pendingReposition = false;

    /**
     * Set through setPendingResize; the next updateRects with a nonzero base size applies the
     * rescaled pending position.
     */
    private boolean pendingResize = false;

    private boolean showDeleteHandle = true;

    private boolean showCornerHandle = true;

    /**
     * Set by layout and updateRects; updateTransform only fits the content and sets initialized
     * once this is true.
     */
    private boolean hasBounds;

    /**
     * Whether the alignment guides are hidden.
     */
    private boolean guidesHidden = true;

    private int zOrder = -1;

    private long lastUpdateTime = 0;

    /**
     * Loads paint color, handle size, icons and stroke width from resources. The four handle
     * squares start at the origin and are moved onto the corners by updateGeometry. The dash
     * effect alternates 5 pixels drawn and 5 pixels skipped.
     */
    public BaseElement(ElementHost layerHost) {
        state = 8;
        host = layerHost;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        resources = host.getContext().getResources();
        accentColor = resources.getColor(ColorIds.accent);
        paint.setColor(accentColor);
        handleSize = resources.getDimensionPixelSize(DimenIds.handleSize);
        deleteRect =
                new Rect(0, 0, handleSize, handleSize);
        rotateRect =
                new Rect(0, 0, handleSize, handleSize);

        resizeRect =
                new Rect(0, 0, handleSize, handleSize);

        copyRect =
                new Rect(0, 0, handleSize, handleSize);
        deleteIcon = resources.getDrawable(DrawableIds.delete);
        rotateIcon = resources.getDrawable(DrawableIds.rotate);
        extraIcon = resources.getDrawable(DrawableIds.extra);
        resizeIcon = resources.getDrawable(DrawableIds.resize);
        copyIcon = resources.getDrawable(DrawableIds.copy);
        strokeWidth = resources.getDimensionPixelSize(DimenIds.strokeWidth);
        hitRegion = new Region();
        clipRegion = new Region();
        outlinePath = new Path();
        dashEffect = new DashPathEffect(new float[]{5f, 5f}, 5f);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(Color.WHITE);
        guidePaint.setStrokeWidth(3f);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Recompute the angle from the top edge of the mapped corners.
     */
    private void updateAngle() {
        // Uses the top edge, from top-left to top-right, as the reference line for the angle.
        angle = computeAngle(mappedPoints[0], mappedPoints[1],
                mappedPoints[2], mappedPoints[3]);
    }

    /**
     * Draw a border around the given rectangle points.
     *
     * @param canvas the canvas to draw on
     * @param color  the color of the border
     * @param points array of four points describing the rectangle
     */
    private void drawOutline(Canvas canvas, int color, float[] points) {
        // Draws the four edges top-left to top-right, top-right to bottom-right, bottom-right to
        // bottom-left and back to top-left, following the index order of the corner array.
        if (showBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(color);
            canvas.drawLine(points[0], points[1], points[2], points[3], paint);
            canvas.drawLine(points[2], points[3], points[6], points[7], paint);
            canvas.drawLine(points[6], points[7], points[4], points[5], paint);
            canvas.drawLine(points[4], points[5], points[0], points[1], paint);
        }
    }

    /**
     * Draws alignment guide lines when moving or rotating the selection.
     *
     * @param canvas canvas to draw on
     */
    private void drawGuides(Canvas canvas) {
        // Shown only while the rotate handle is moving and the element lies within 5 degrees of
        // level. It draws a dashed cross at the display center whose arms reach a third of the
        // shorter side; for a 300 by 150 display that gives arms of 50 pixels in each direction.
        if (Math.abs(angle) <= 5f && rotating) {
            guidePaint.setColor(Color.WHITE);
            guidePaint.setPathEffect(dashEffect);
            float radius = Math.min(displayRect.width(), displayRect.height()) / 3f;
            canvas.drawLine(displayRect.centerX() - radius, displayRect.centerY(), displayRect.centerX() + radius, displayRect.centerY(), guidePaint);
            canvas.drawLine(displayRect.centerX(), displayRect.centerY() - radius, displayRect.centerX(), displayRect.centerY() + radius, guidePaint);
        }

        // The lines sit at half of frame.bottom and half of frame.right, which are the frame's
        // center lines when its left and top are zero.
        if (scrolling && frame != null) {
            if (snapY) {
                guidePaint.setPathEffect(null);
                guidePaint.setColor(accentColor);
            } else {
                guidePaint.setPathEffect(dashEffect);
                guidePaint.setColor(Color.WHITE);
            }
            // setColor replaces the whole ARGB value including alpha, so the half transparency has
            // to be applied after the color is chosen.
            guidePaint.setAlpha(125);
            canvas.drawLine(frame.left, frame.bottom / 2f, frame.right, frame.bottom / 2f, guidePaint);
            if (snapX) {
                guidePaint.setPathEffect(null);
                guidePaint.setColor(accentColor);
            } else {
                guidePaint.setPathEffect(dashEffect);
                guidePaint.setColor(Color.WHITE);
            }
            guidePaint.setAlpha(125);
            canvas.drawLine(frame.right / 2f, frame.top, frame.right / 2f, frame.bottom, guidePaint);
        }
    }

    /**
     * Compute the current transformed quad of the shape.
     */
    private void transformCorners() {
        // Refreshes mappedPoints from the current matrix without the handle and region work of
        // updateGeometry; draw uses it when fixedSize is set.
        RectF runnable = getContentRect();
        if (runnable != null) {
            sourcePoints[0] = runnable.left;
            sourcePoints[1] = runnable.top;
            sourcePoints[2] = runnable.right;
            sourcePoints[3] = runnable.top;
            sourcePoints[4] = runnable.left;
            sourcePoints[5] = runnable.bottom;
            sourcePoints[6] = runnable.right;
            sourcePoints[7] = runnable.bottom;
            matrix.mapPoints(mappedPoints, sourcePoints);
        }
    }

    @Override
    public void drawHandles(Canvas canvas) {

        // Draws only when this element's state and the host's state are both 8 and the element is
        // not hidden. Icon bounds come from the last updateGeometry; copy and rotate icons are
        // drawn whenever handles are shown, while resize and delete each have their own switch.
        if (getState() == 8 &&
                host.getState() == 8 && !hidden) {
            if (showFrame) {
                drawOutline(canvas, accentColor, mappedPoints);
            }
            if (showHandles) {

                if (showCornerHandle)
                    resizeIcon.draw(canvas);
                copyIcon.draw(canvas);

                if (showDeleteHandle)
                    deleteIcon.draw(canvas);
                rotateIcon.draw(canvas);
            }

            if (!guidesHidden) {
                drawGuides(canvas);
            }

        }

    }

    /**
     * Returns whether a resize or copy handle was hit since the last call, and clears the flag so
     * each hit is reported once.
     */
    public boolean consumeActionPending() {
        boolean pending = actionPending;
        if (actionPending) {
            actionPending = false;
        }

        return pending;
    }

    /**
     * Refreshes only on a real change, so setting the same state again causes no redraw.
     */
    public void setState(int newState) {
        if (state != newState) {
            state = newState;
            refresh();
        }
    }

    /**
     * Decides how updateGeometry realigns after the dirty flag is set; subclasses can override it
     * to return LEFT or RIGHT.
     */
    public Paint.Align getAlignment() {
        return Paint.Align.CENTER;
    }

    /**
     * Turns a NaN angle into 0 and stores that, so later callers also see 0.
     */
    public float getAngle() {
        if (Float.isNaN(angle)) {
            angle = 0f;
        }
        return angle;
    }

    /**
     * Width is the length of the mapped top edge and height the length of the right edge, so
     * rotation does not change the size. The rectangle is centered on displayRect and then scaled
     * about the origin by the base-to-initial ratio, which moves its position as well; a 200 by
     * 100 quad with ratio 0.5 becomes 100 by 50 with halved coordinates.
     */
    public RectF getRotatedBounds() {
        // 计算缩放系数
        float scaleX, scaleY;
        // While baseRect is still UNIT_RECT no rectangles have been set, so a factor of 1 is used.
        if (!baseRect.equals(UNIT_RECT)) {
            scaleX = baseRect.width() / initialRect.width();
            scaleY = baseRect.height() / initialRect.height();
        } else {
            scaleX = scaleY = 1f;
        }

        float[] frame = mappedPoints;

        // 计算变换后的宽度和高度
        float width = (float) Math.sqrt((frame[2] - frame[0]) * (frame[2] - frame[0]) + (frame[3] - frame[1]) * (frame[3] - frame[1]));
        float height = (float) Math.sqrt((frame[6] - frame[2]) * (frame[6] - frame[2]) + (frame[7] - frame[3]) * (frame[7] - frame[3]));

        // 构建初始矩形
        RectF initialRect = new RectF(0, 0, width, height);

        initialRect.offset(displayRect.centerX() - initialRect.centerX(), displayRect.centerY() - initialRect.centerY());

        // 创建变换矩阵
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);


        // 应用变换到原始矩形
        RectF transformedRect = new RectF();
        matrix.mapRect(transformedRect, initialRect);

        return transformedRect;
    }


    /**
     * Calculates the angle of the line from the start point to the turn point,
     * in degrees modulo 90.
     *
     * @param startX START point x coordinate
     * @param startY START point y coordinate
     * @param turnX  TURN point x coordinate
     * @param turnY  TURN point y coordinate
     * @return the angle, or 0 when it cannot be computed
     */
    public float computeAngle(float startX, float startY, float turnX, float turnY) {
        // Uses the angle between two lines formula, atan((m2 - m1) / (1 + m1 m2)), converted to
        // degrees and reduced modulo 90. For start (10,0) and turn (20,10): the first term is 0
        // over 10, so 0; the slope is 10 over 10, so 1; the divisor is 1; atan(1) gives 45
        // degrees. A zero or NaN divisor returns 0.
        double numerator =
                (double) (startY - startY) / (2 * startX - startX);
        double denominator =
                (double) (turnY - startY) / (turnX - startX);
        double denominator1 =
                (1 + numerator * denominator);
        return (denominator1 == 0.0 || Float.isNaN((float) denominator1)) ? 0 :

                (float) (Math.atan((denominator - numerator) / denominator1) /
                        Math.PI * 180) % 90;

    }

    public float getTotalScaleY() {
        return totalScaleY;
    }

    /**
     * Array of corner points after transformation.
     */

    public float[] getMappedPoints() {
        return mappedPoints;
    }

    public RectF getDisplayRect() {
        return displayRect;
    }

    /**
     * Recompute the transformation matrix based on current bounds.
     *
     * @return {@code true} if transform was applied
     */
    protected final boolean updateTransform() {

        // After the first pass, fixed-size elements keep their matrix regardless of frame changes.
        if (fixedSize && initialized) {
            return true;
        }

        int maxSize = getMaxSize();
        RectF runnable = getContentRect();
        if (runnable != null && hasBounds) {
            sourcePoints[0] = runnable.left;
            sourcePoints[1] = runnable.top;
            sourcePoints[2] = runnable.right;
            sourcePoints[3] = runnable.top;
            sourcePoints[4] = runnable.left;
            sourcePoints[5] = runnable.bottom;
            sourcePoints[6] = runnable.right;
            sourcePoints[7] = runnable.bottom;

            // On the first pass, scales about the content center so that the longer side becomes
            // maxSize. For example, 400 by 200 content with maxSize 100 gets a factor of 0.25,
            // which gives 100 by 50. A maxSize of -1 skips this step.
            if (maxSize != -1 && !fixedSize && !initialized) {
                float shapeWidth = runnable.width();
                float shapeHeight = runnable.height();
                float shapeCenterX = runnable.centerX();
                float shapeCenterY = runnable.centerY();

                float maxScale;
                if (shapeWidth >
                        shapeHeight) {
                    maxScale = (float) maxSize /
                            shapeWidth;
                } else {
                    maxScale = (float) maxSize /
                            shapeHeight;
                }

                matrix.postScale(maxScale, maxScale, shapeCenterX, shapeCenterY);
            }
            matrix.mapRect(displayRect, runnable);
            initialized = true;
        }

        // Scales baseRect to the frame size, shifts the scaled base to the origin and maps
        // initialRect through that to get the anchor. With a 1000 by 500 base at the origin and a
        // 500 by 250 frame, the factor is 0.5 and an initial rectangle of (100,100,300,200)
        // becomes the anchor (50,50,150,100).
        if (initialized) {
            // Adjust matrix for frame change by scaling to new bounds
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(frame.width() / baseRect.width(),
                    frame.height() / baseRect.height());
            RectF tempRect = new RectF();
            scaleMatrix.mapRect(tempRect, baseRect);
            scaleMatrix.postTranslate(-tempRect.left, -tempRect.top);
            scaleMatrix.mapRect(tempRect, initialRect);
            RectF anchorRect = tempRect;

            // Runs only when a previous anchor exists and the new one differs from it. The matrix
            // is first moved so the old anchor's top-left sits at the origin, then scaled by the
            // ratio of anchor heights; a drop from 100 to 50 gives 0.5.
            if (!UNIT_RECT.equals(lastRect)
                    && !anchorRect.equals(lastRect)) {
                scaleMatrix.reset();
                anchorRect.width();
                lastRect.width();
                float baseScale = anchorRect.height() / lastRect.height();
                if (preserveAnchor) {
                    scaleMatrix.setScale(baseScale, baseScale,
                            lastRect.centerX(),
                            lastRect.centerY());
                    scaleMatrix.postTranslate(frame.centerX() - lastRect.centerX(), frame.centerY() - lastRect.centerY());
                } else {
                    scaleMatrix.postScale(baseScale, baseScale);
                    scaleMatrix.postTranslate(anchorRect.left, anchorRect.top);
                }
                matrix.postTranslate(-lastRect.left, -lastRect.top);
                matrix.postConcat(scaleMatrix);

            }
            // Remembering the anchor makes a repeated call with an unchanged frame leave the
            // matrix as it is.
            lastRect.set(anchorRect);

            // centerTo throws unless needsCenter is still set, so it is called only under that
            // check.
            if (needsCenter) {
                centerTo(frame.centerX(), frame.centerY());
                needsCenter = false;
            }

            // Moves horizontally to the frame center, while the vertical target is taken from
            // offsetY instead of the frame.
            if (needsRecenter) {
                translate(frame.centerX() - displayRect.centerX(), offsetY - displayRect.centerY());
                needsRecenter = false;
            }

            // Replays the stored offset as a translation; setOffset can preset it beforehand.
            if (pendingCenter) {
                translate(offsetX, offsetY);
                pendingCenter = false;
            }

        }

        return initialized;
    }

    /**
     * Recalculate the geometry and ask the host to redraw.
     */
    public synchronized void refresh() {
        // Synchronized so geometry updates from different threads do not interleave before the
        // host redraws.
        updateGeometry();
        host.invalidate();
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Update frame, initial and base rectangles.
     *
     * @param frameRect  new frame
     * @param initRect   initial rectangle
     * @param baseIn     base rectangle
     * @param fillAspect not used
     */
    public void updateRects(RectF frameRect, RectF initRect, RectF baseIn,
                            boolean fillAspect) {
        // The frame is always replaced; the initial and base rectangles only change when the size
        // is not fixed.
        frame.set(frameRect);

        if (!fixedSize) {
            initialRect.set(initRect);
            baseRect.set(baseIn);
        }

        // Centering here only happens for an element that is initialized but has not yet received
        // bounds, and it targets the middle of baseRect measured from the origin.
        if (!initialized || hasBounds) {

        } else {

            if (needsCenter) {
                centerTo(baseRect.width() / 2f, baseRect.height() / 2f);
            }
            needsCenter = false;

            if (needsRecenter) {
                translate(baseRect.width() / 2f - displayRect.centerX(), offsetY - displayRect.centerY());

            }
            needsRecenter = false;

        }

        // Must be set before updateTransform, which only starts the first fit when bounds exist.
        hasBounds = true;

        updateTransform();
        updateGeometry();

        // Pending actions run after the transform and geometry update so they act on the new
        // displayRect.
        if (pendingReposition) {
            pendingReposition = false;
            centerInFrame();
        }

        if (pendingResize) {
            // Rescales the pending point from the recorded size to the frame. A point of (200,100)
            // recorded against 400 by 200, with an 800 by 400 frame, becomes (400,200), and the
            // display center moves there. With a zero recorded size the flag stays set for a later
            // call.
            if (baseHeight != 0 && baseWidth != 0) {
                pendingResize = false;
                float scaleX = frame.width() / baseWidth;
                float scaleY = frame.height() / baseHeight;

                pendingX = pendingX * scaleX;
                pendingY = pendingY * scaleY;

                moveBy(pendingX, pendingY);
            }
        }
    }

    /**
     * Update frame bounds and recompute transform.
     *
     * @param initScale not used
     * @param left      frame left
     * @param top       frame top
     * @param right     frame right
     * @param bottom    frame bottom
     * @param matrix    matrix applied on first layout, may be {@code null}
     * @param multiline not used
     */
    public void layout(boolean initScale, float left, float top, float right,
                       float bottom, Matrix matrix,
                       boolean multiline) {

        // The extra matrix and centering apply only to an element that is initialized but has no
        // bounds yet; later layouts just update the frame.
        if (initialized && !hasBounds) {
            if (needsCenter) {
                centerTo((right - left) / 2f, (bottom - top) / 2f);
            }
            needsCenter = false;

            if (matrix != null) {
                this.matrix.postConcat(matrix);
            }
        }
        frame.set(left, top, right, bottom);
        hasBounds = true;
        updateTransform();
        updateGeometry();
    }

    /**
     * Scale the element with a pinch gesture unless an animation is running.
     *
     * @param detector the scale gesture detector
     * @return always {@code true}
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Applies the detector's per-event factor to the current matrix about the display center.
        float scaleFactor = detector.getScaleFactor();

        if (!animating) {
            scaleBy(scaleFactor, scaleFactor);
            refresh();
        }
        return true;
    }

    /**
     * Reset interaction state.
     *
     * @param event motion event
     * @return {@code false}
     */
    public boolean resetTouch(MotionEvent event) {
        // Resetting the last factor to 1 makes the next applyScale delta start from the neutral
        // scale.
        guidesHidden = true;
        setScale(1.0f);
        scrolling = false;
        snapX = false;
        snapY = false;
        refresh();
        return false;
    }

    /**
     * Set the last applied scale factor.
     *
     * @param factor scale factor
     */
    public void setScale(float factor) {
        scaleX = factor;
        scaleY = factor;
    }

    /**
     * Rotate the element around the center of its content.
     */
    public void rotate(float degrees) {

        // preRotate applies the turn in content coordinates, so the pivot is the content's own
        // center wherever the matrix has moved it.
        if (!initialized || getState() != 8) {
            return;
        }
        RectF runnable = getContentRect();
        if (runnable == null) {
            return;
        }
        float pivotX = runnable.centerX();
        float pivotY = runnable.centerY();
        matrix.preRotate(degrees, pivotX, pivotY);
        updateGeometry();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!initialized) {
            return;
        }
        // setMatrix replaces the canvas transform for the content, then it is cleared and the save
        // count restored, so the outline is drawn in host coordinates.
        int count = canvas.getSaveCount();
        canvas.setMatrix(matrix);
        drawContent(canvas);
        canvas.setMatrix(null);
        canvas.restoreToCount(count);
        if (showOutline) {
            if (fixedSize) {
                // Corners are recomputed here because a fixed-size element may not have had them
                // refreshed by layout.
                transformCorners();
            }
            drawOutline(canvas, outlineColor, mappedPoints);
        }
    }

    /**
     * Scale the element, as long as it does not shrink below the threshold.
     *
     * @param scaleX horizontal scale factor
     * @param scaleY vertical scale factor
     */
    public void scaleBy(float scaleX, float scaleY) {

        if (!initialized || getState() != 8) {
            return;
        }
        if (matrix == null) return;

        // Combines the display-to-frame width ratio with the change in factor since the last call.
        // A 300 of 1000 width with 1.02 after 1.0 gives 0.32, so it scales; a 100 of 1000 width
        // with 0.98 gives 0.08 and is refused, which stops shrinking near 15 percent of the frame
        // width.
        zoomDelta = displayRect.width() / frame.width() + (scaleX - lastZoomX);

        if (zoomDelta > SCALE_THRESHOLD) {
            applyScale(scaleX, scaleY, false);
            updateGeometry();
        }

        lastZoomX = scaleX;
    }

    /**
     * Animate the scale from start to target and back with an overshoot.
     *
     * @param start  start scale
     * @param target target scale
     */
    public void animateScale(float start, float target) {
        // Animates the value out to the target and back to the start over 450 ms with an overshoot
        // tension of 3. Each frame scales by value over previous, so the frames multiply to a net
        // factor of 1.
        ValueAnimator animator = ValueAnimator.ofFloat(start, target, start);
        animator.setDuration(450);
        animator.setInterpolator(new OvershootInterpolator(3f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float previous = start;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // With resetMatrix false each frame scales the current matrix, not the one saved
                // in onDown, by the change since the previous frame.
                applyScale(value / previous, value / previous, false);
                previous = value;
                refresh();

            }
        });
        animator.addListener(
                new ValueAnimator.AnimatorListener() {
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                    }

                    public void onAnimationEnd(Animator animation) {
                        // Undoes only leftover growth. A start width of 200 ending at 204 gives
                        // 1.02, and the element is then scaled by 1 over 1.02; leftover shrinking
                        // is kept.
                        float delta = displayRect.width() / animationStartWidth;

                        if (delta > 1f) {
                            applyScale(1 / delta, 1 / delta, false);
                            refresh();

                        }

                        animating = false;
                    }

                    // Records the starting width that onAnimationEnd compares against.
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                        animationStartWidth = displayRect.width();
                    }

                    public void onAnimationRepeat(Animator animation) {
                    }
                });

        animator.start();
    }

    /**
     * Set the drawable for the copy handle.
     *
     * @param drawable copy icon
     */
    public void setCopyIcon(int drawable) {
        // A new drawable has empty bounds until the next updateGeometry positions it.
        this.copyIcon = resources.getDrawable(drawable);
    }

    public int getState() {
        return state;
    }

    public void setPreserveAnchor(boolean preserve) {
        preserveAnchor = preserve;
    }

    /**
     * Recalculate handle and outline geometry based on matrix.
     */
    protected void updateGeometry() {
        // Only geometry derived from the matrix is rebuilt here; the angle below is recomputed
        // even before initialization.
        if (initialized && matrix != null) {

            boolean dirty = this.dirty.compareAndSet(true, false);

            if (dirty) {

                RectF rect = getContentRect();

                if (rect != null) {
                    sourcePoints[0] = rect.left;
                    sourcePoints[1] = rect.top;
                    sourcePoints[2] = rect.right;
                    sourcePoints[3] = rect.top;
                    sourcePoints[4] = rect.left;
                    sourcePoints[5] = rect.bottom;
                    sourcePoints[6] = rect.right;
                    sourcePoints[7] = rect.bottom;
                }

                Paint.Align align = getAlignment();

                // CENTER moves the content so that its mapped center matches the display center,
                // LEFT adopts the mapped bounds, and RIGHT lines up the right edges; the shift is
                // added to the offsets.
                if (align == Paint.Align.CENTER) {

                    RectF alignRect = new RectF();
                    matrix.mapRect(alignRect, rect);

                    float centerDx = displayRect.centerX() - alignRect.centerX();
                    float centerDy = displayRect.centerY() - alignRect.centerY();

                    matrix.postTranslate(centerDx, centerDy);
                    offsetX += centerDx;
                    offsetY += centerDy;
                } else if (align == Paint.Align.LEFT) {
                    matrix.mapRect(displayRect, rect);
                } else if (align == Paint.Align.RIGHT) {
                    RectF alignRect = new RectF();
                    matrix.mapRect(alignRect, rect);
                    float delta = displayRect.right - alignRect.right;
                    matrix.postTranslate(delta, 0);
                    offsetX += delta;
                }
            }


            // displayRect and the corners are refreshed after any alignment shift, so handles
            // follow the final matrix.
            if (getContentRect() != null) {
                matrix.mapRect(displayRect, getContentRect());
            }
            matrix.mapPoints(mappedPoints, sourcePoints);

            // Place the delete handle at the top-left corner (index 0)
            int deltaX = (int) mappedPoints[0] - deleteRect.centerX();
            int deltaY = (int) mappedPoints[1] - deleteRect.centerY();
            deleteRect.offset(deltaX, deltaY);
            deleteIcon.setBounds(deleteRect.left, deleteRect.top,
                    deleteRect.right, deleteRect.bottom);

            // Place the rotate handle at the bottom-right corner (index 6)
            deltaX = (int) mappedPoints[6] - rotateRect.centerX();
            deltaY = (int) mappedPoints[7] - rotateRect.centerY();
            rotateRect.offset(deltaX, deltaY);
            rotateIcon.setBounds(rotateRect.left, rotateRect.top,
                    rotateRect.right, rotateRect.bottom);

            // Place the resize handle at the top-right corner (index 2)
            deltaX = (int) mappedPoints[2] - resizeRect.centerX();
            deltaY = (int) mappedPoints[3] - resizeRect.centerY();
            resizeRect.offset(deltaX, deltaY);
            resizeIcon.setBounds(resizeRect);

            // Place the copy handle at the bottom-left corner (index 4)
            deltaX = (int) mappedPoints[4] - copyRect.centerX();
            deltaY = (int) mappedPoints[5] - copyRect.centerY();
            copyRect.offset(deltaX, deltaY);
            copyIcon.setBounds(copyRect);

            // Create a clip region for hit testing based on the display rectangle
            clipRegion.set((int) displayRect.left, (int) displayRect.top,
                    (int) displayRect.right, (int) displayRect.bottom);

            // Build a path of the transformed corners in order (top-left, top-right,
            // bottom-right, bottom-left)
            outlinePath.reset();
            outlinePath.moveTo(mappedPoints[0], mappedPoints[1]);
            outlinePath.lineTo(mappedPoints[2], mappedPoints[3]);
            outlinePath.lineTo(mappedPoints[6], mappedPoints[7]);
            outlinePath.lineTo(mappedPoints[4], mappedPoints[5]);
            outlinePath.lineTo(mappedPoints[0], mappedPoints[1]);
            outlinePath.close();

            // Hit region follows the exact outline shape
            hitRegion.setPath(outlinePath, clipRegion);
        }
        // The angle is taken from mappedPoints as they are, even before the first layout.
        updateAngle();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void setZOrder(int order) {
        zOrder = order;
    }

    /**
     * Requires initialized and needsCenter and clears the flag first, so each request centers
     * once. The move goes through translate, which does nothing unless the state is 8.
     */
    public void centerTo(float x, float y) {
        if (!initialized || !needsCenter) {
            throw new IllegalStateException("Please calls initializeTransform()");
        } else {
            needsCenter = false;
        }

        float deltaX = x - displayRect.centerX();
        float deltaY = y - displayRect.centerY();
        translate(deltaX, deltaY);
    }

    public void setNeedsCenter(boolean needed) {
        needsCenter = needed;
    }

    /**
     * The arguments are an absolute target for the display center, not a distance. Unlike
     * translate, it does not check the state.
     */
    public void moveBy(float targetX, float targetY) {
        float centerX = displayRect.centerX();
        float centerY = displayRect.centerY();
        float deltaX = targetX - centerX;
        float deltaY = targetY - centerY;
        if (initialized && matrix != null && getContentRect() != null) {
            matrix.postTranslate(deltaX, deltaY);

            matrix.mapRect(displayRect, getContentRect());

            offsetX += deltaX;
            offsetY += deltaY;
            updateGeometry();
        }
    }

    /**
     * Clears pendingReposition so only the resize path runs on the next updateRects.
     */
    public void setPendingResize(boolean resize, float cx, float cy, float width, float height) {
        pendingResize = resize;
        pendingX = cx;
        pendingY = cy;
        pendingReposition = false;
        baseWidth = width;
        baseHeight = height;
    }

    /**
     * Checks whether a point lies within the element or one of its handles.
     *
     * @param pointX X coordinate of the touch
     * @param pointY Y coordinate of the touch
     * @return {@code true} if the element is touched
     */
    public boolean containsPoint(float pointX, float pointY) {
        // The outline is tested only after initialization, and the handle squares only while the
        // state is 8; coordinates are truncated to whole pixels.
        boolean touched = false;
        if (initialized) {
            touched = hitRegion.contains((int) pointX, (int) pointY);
        }
        if (state != 8) {
            return touched;
        }
        if (!touched) {
            touched = rotateRect.contains((int) pointX, (int) pointY)
                    || deleteRect.contains((int) pointX, (int) pointY) || resizeRect.contains((int) pointX, (int) pointY) || copyRect.contains((int) pointX, (int) pointY);
        }
        return touched;
    }

    public void setPendingReposition(boolean center) {
        pendingCenter = center;
    }

    /**
     * Overwrites the running offset; a pending center set through setPendingReposition replays
     * this value as a translation.
     */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public void setNeedsRecenter(boolean needed) {
        needsRecenter = needed;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Snapshots the matrix so that rotate-handle scaling can be rebuilt from the pose at touch
        // down.
        savedMatrix.set(matrix);
        boolean handled = true;

        int x = (int) event.getX();
        int y = (int) event.getY();

        if (state == 8) {

            // Handles are checked in order rotate, delete, resize, copy, and the first hit wins;
            // touches outside all of them fall back to the outline hit test.
            rotateHandlePressed = rotateRect.contains(x, y);
            deleteHandlePressed = deleteRect.contains(x, y);

            // Host gestures stay off while rotating and are turned back on at ACTION_UP or
            // ACTION_CANCEL; level 1 switches the icon image until release sets it back to 0.
            if (rotateHandlePressed) {

                if (host != null)
                    host.setGesturesEnabled(false);

                rotateIcon.setLevel(1);
            } else if (deleteHandlePressed) {
                deleteIcon.setLevel(1);
            } else if (resizeRect.contains(x, y)) {
                actionPending = true;
                onResizeHandleClick();
            } else if (copyRect.contains(x, y)) {
                actionPending = true;
                onCopyHandleClick();
            } else {
                handled = containsPoint(x, y);
            }
        } else {
            handled = containsPoint(x, y);
        }

        // Baseline for rotate and drag moves in onTouchEvent.
        lastX = x;
        lastY = y;

        return handled;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press releases the delete handle, so the following tap does not delete the
        // element.
        if (deleteHandlePressed) {
            deleteHandlePressed = false;
            deleteIcon.setLevel(0);
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {

        // Returning true keeps the detector running; isScaling stays false when the pinch starts
        // during an animation.
        if (!animating)
            isScaling = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        isScaling = false;
    }

    /**
     * Drag the element with one finger, snapping to the frame center and
     * keeping it near the frame.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Moves are ignored unless exactly one pointer is down. The element may extend beyond the
        // frame by up to four fifths of its own size; with a display width of 100 the left edge
        // may go down to -80 before the whole step is dropped.
        if (e2.getPointerCount() == 1) {
            float scrollRangeX =
                    displayRect.width() * 4f / 5;
            float scrollRangeY =
                    displayRect.height() * 4f / 5f;

            float xDiff = displayRect.left - distanceX;
            float yDiff = displayRect.top - distanceY;

            float marginX = displayRect.right - distanceX;
            float marginY = displayRect.bottom - distanceY;

            if (xDiff < -scrollRangeX || yDiff < -scrollRangeY || marginX > frame.width() + scrollRangeX || marginY > frame.height() + scrollRangeY) {
                withinBounds = false;
            } else {
                withinBounds = true;
            }

            if (deleteHandlePressed) {
                deleteHandlePressed = false;
                deleteIcon.setLevel(0);
            }

            scrolling = true;

            // Snapping: when within 3 pixels of the frame center and moving fewer than 3 pixels,
            // the step becomes the remaining offset. A center 2 pixels right of the frame center
            // with a distanceX of 1 becomes a distanceX of 2, which lands exactly on center.
            float snapOffsetX = displayRect.centerX() - frame.centerX();
            float snapOffsetY = displayRect.centerY() - frame.centerY();

            snapX = Math.abs(snapOffsetX) < 3f;
            snapY = Math.abs(snapOffsetY) < 3f;

            if (snapX && Math.abs(snapOffsetX) > 0 && Math.abs(distanceX) < 3) {
                distanceX = snapOffsetX;
            }

            if (snapY && Math.abs(snapOffsetY) > 0 && Math.abs(distanceY) < 3) {
                distanceY = snapOffsetY;
            }

            // The distances are the previous position minus the current one, so they are negated
            // to follow the finger.
            if (withinBounds) {
                translate(-distanceX, -distanceY);

            }
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        // Returning false leaves flings unhandled.
        return false;
    }

    /**
     * Handle single-tap events to trigger deletion.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Deletion needs a tap that began on the delete handle and a cleared lockDelete; the
        // element is removed from the host before onDeleted runs.
        guidesHidden = true;
        boolean paparazzi =
                false;

        if (deleteHandlePressed && !lockDelete) {
            deleteHandlePressed = false;
            deleteIcon.setLevel(0);
            host.removeElement(this);
            onDeleted();
            return true;
        }
        return paparazzi;
    }

    /**
     * Handle touch interactions and update element transform.
     *
     * @param event the MotionEvent
     * @return {@code true} if the event was handled
     */
    public boolean onTouchEvent(MotionEvent event) {
        // A running pinch makes every event count as handled, whatever the action.
        boolean handled = isScaling;
        // 获取动作类型
        final int action = event.getAction();
        // 获取触摸坐标
        int x = (int) event.getX();
        int y = (int) event.getY();

        // 判断动作类型
        switch (action) {
            // 触摸按下
            case MotionEvent.ACTION_DOWN:
                guidesHidden = false;

                break;

            // 移动
            case MotionEvent.ACTION_MOVE:
                guidesHidden = false;

                int pointerCount = event.getPointerCount();
                // Multi-finger moves or disabled single touch still show guides but move nothing.
                if (pointerCount != 1 || !singleTouchEnabled)
                    break;

                // lastX and lastY stay at the down point in this branch, and applyScale with reset
                // restores the onDown matrix. Each move therefore rebuilds scale and rotation from
                // the pose at touch down instead of adding to the previous move.
                if (rotateHandlePressed) {
                    rotating = true;
                    float centerX = displayRect.centerX();
                    float centerY = displayRect.centerY();
                    float scaleFactor = GeometryUtils.distanceRatio(centerX, centerY,
                            lastX, lastY, x, y);
                    rotationDelta = GeometryUtils.rotationAngle(centerX,
                            centerY, lastX, lastY, x, y);
                    applyScale(
                            scaleFactor,
                            scaleFactor, true);
                    rotate(rotationDelta);


                    // The slope of the top edge is passed through toDegrees as an angle; for small
                    // tilts this comes close to the tilt in degrees, for example 0.05 gives about
                    // 2.86. When the edge is vertical the previous slope is kept.
                    float dx = mappedPoints[2] - mappedPoints[0];

                    if (mappedPoints != null && dx != 0) {
                        slope =
                                (mappedPoints[3] - mappedPoints[1]) / dx;
                    }
                    angle = (float) Math.toDegrees(slope);

                    // Below 5 degrees the element is turned back by that amount, so it snaps
                    // level.
                    if (Math.abs(angle) < 5f) {
                        rotate(-angle);

                        refresh();

                        angle = 0f;
                    } else if (angle >= 360f) {
                        angle = 360f;
                    }


                } else { // Drag the element by the pointer movement
                    // Drags by the pointer difference and moves the baseline forward so the next
                    // move is measured from here.
                    this.translate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                refresh();
                handled = true;
                break;
            // 抬起
            case MotionEvent.ACTION_UP:

            // ACTION_UP falls through to share this release logic; the event counts as handled
            // only if the finger lifts inside the rotate square.
            case MotionEvent.ACTION_CANCEL: {
                guidesHidden = true;
                rotating = false;
                lastX = x;
                lastY = y;

                if (host != null)
                    host.setGesturesEnabled(true);
                handled =
                        rotateRect.contains(x, y);
                if (rotateHandlePressed) {
                    rotateHandlePressed = false;
                    rotateIcon.setLevel(0);
                }
                if (deleteHandlePressed) {
                    deleteHandlePressed = false;
                    deleteIcon.setLevel(0);
                }
                break;
            }

            // 多点松开
            case MotionEvent.ACTION_POINTER_UP:
                event.getX(1);
                event.getY(1);
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * The total scale grows by the difference from the previous factor; 1.1 after 1.0 adds 0.1.
     * With resetMatrix the factor is applied to the onDown snapshot, so it is absolute for the
     * gesture; without it the factor compounds on the current matrix. The pivot is the display
     * center before scaling. Before initialization only the bookkeeping changes.
     */
    public void applyScale(float scaleX, float scaleY, boolean resetMatrix) {
        if (savedMatrix == null) return;

        float deltaX = scaleX - this.scaleX;
        float deltaY = scaleY - this.scaleY;

        totalScaleX = totalScaleX + deltaX;
        totalScaleY = totalScaleY + deltaY;

        if (matrix == null) {
            matrix = new Matrix();
        }

        if (initialized) {

            if (resetMatrix) {
                matrix.set(savedMatrix);
            }

            RectF runnable = getContentRect();

            matrix.mapRect(displayRect, runnable);

            matrix.postScale(scaleX, scaleY, displayRect.centerX(), displayRect.centerY());

            matrix.mapRect(displayRect, runnable);

        }

        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setShowDeleteHandle(boolean show) {
        showDeleteHandle = show;
    }

    public void setShowHandles(boolean show) {
        showHandles = show;
        refresh();
    }


    public void setResizeIcon(int resize) {
        this.resizeIcon = resources.getDrawable(resize);
    }


    /**
     * Clears pendingResize so only the centering path runs on the next updateRects.
     */
    public void setPendingCenter(boolean resize) {
        pendingReposition = resize;
        pendingResize = false;
    }

    /**
     * postTranslate shifts the element in host coordinates whatever its rotation or scale; nothing
     * moves before initialization or outside state 8.
     */
    public void translate(float deltaX, float deltaY) {
        if (!initialized || state != 8) {
            return;
        }
        if (matrix == null) {
            return;
        }
        RectF runnable = getContentRect();
        if (runnable == null) {
            return;
        }
        matrix.postTranslate(deltaX, deltaY);

        // 计算变换后的显示区域
        matrix.mapRect(displayRect, getContentRect());

        offsetX += deltaX;
        offsetY += deltaY;
        updateGeometry();

    }

    /**
     * The correction is computed and logged even when no move can be made yet.
     */
    public void centerInFrame() {

        centerOffsetX = frame.centerX() - displayRect.centerX();
        centerOffsetY = frame.centerY() - displayRect.centerY();
        Log.e("BaseElement", "centerToPosition offsetX=" + centerOffsetX
                + " offsetY=" + centerOffsetY);

        if (initialized && matrix != null && getContentRect() != null) {

            matrix.postTranslate(centerOffsetX, centerOffsetY);
            matrix.mapRect(displayRect, getContentRect());

            offsetX += centerOffsetX;
            offsetY += centerOffsetY;
            updateGeometry();
        }
    }

    /**
     * Skips the initialized and state checks of translate, so it also moves elements that are not
     * in state 8.
     */
    public void translateUnchecked(float deltaX, float deltaY) {

        if (matrix != null && getContentRect() != null) {
            matrix.postTranslate(deltaX, deltaY);
            matrix.mapRect(displayRect, getContentRect());

            offsetX += deltaX;
            offsetY += deltaY;
            updateGeometry();
        }
    }

    /**
     * Maximum size of the content on first layout, or -1 for none.
     */
    protected abstract int getMaxSize();

    /**
     * Draw the element's content with the current matrix.
     *
     * @param canvas canvas to draw on
     */
    protected abstract void drawContent(Canvas canvas);

}
