/*
 * Shows the picture through the imageMatrix it inherits and dims everything outside a shape fitted
 * into the picture's centre. Saving cuts the same fitted shape out on a worker thread and hands
 * the result to the listener on the main thread. shapeInBitmap does the fitting for both onDraw
 * and save, so the part left undimmed is the part that gets saved.
 */
package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import mask.CutoutMask;

/**
 * The shape cutout: the picture with a shape laid over its centre, the rest dimmed. Saving cuts
 * the picture to the shape, crops it to the shape's bounds and reports the PNG to the
 * ShapeViewListener with the mask it was made with.
 */
public class ShapeView extends DetailView {

    public interface ShapeViewListener {
        void onShapeSaved(Bitmap bitmap, String path, CutoutMask mask);
    }

    /**
     * Shared by the screen drawing and the saving thread; the filter flag smooths the bitmap when
     * the matrix scales it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private Path shapePath;
    private CutoutMask mask;
    private ShapeViewListener listener;

    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at alpha 140 of 255, drawn over the area outside the shape.
        dimPaint.setColor(Color.argb(140, 0, 0, 0));
    }

    public void setShapeViewListener(ShapeViewListener listener) {
        this.listener = listener;
    }

    public void setMask(CutoutMask mask) {
        this.mask = mask;
    }

    public void setShapePath(Path path) {
        this.shapePath = path;
        invalidate();
    }

    // The shape fitted into the centred square of the picture, in picture pixels.
    private Path shapeInBitmap() {
        if (shapePath == null || bitmap == null) {
            return null;
        }
        RectF bounds = new RectF();
        shapePath.computeBounds(bounds, true);
        // The shape fills 90% of the picture's shorter side; for a 1000x800 picture, side is 720.
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.9f;
        // The larger of the path's width and height is scaled to side: bounds of 100x50 give scale
        // 7.2 and a 720x360 shape. The floor of 1 keeps an empty or point-sized path from dividing
        // by zero.
        float scale = side / Math.max(1f, Math.max(bounds.width(), bounds.height()));
        Matrix matrix = new Matrix();
        // The order matters: centre the path on the origin, scale it there, then move it to the
        // picture's centre, (500, 400) in the example.
        matrix.setTranslate(-bounds.centerX(), -bounds.centerY());
        matrix.postScale(scale, scale);
        matrix.postTranslate(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Path path = new Path();
        shapePath.transform(matrix, path);
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.save();
        // After the concat, drawing is in picture pixels, so the dim path lines up with the bitmap
        // however the view is panned or zoomed.
        canvas.concat(imageMatrix);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Path shape = shapeInBitmap();
        if (shape != null) {
            Path outside = new Path();
            outside.addRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), Path.Direction.CW);
            // The picture rectangle minus the shape, so only the outside is dimmed.
            outside.op(shape, Path.Op.DIFFERENCE);
            canvas.drawPath(outside, dimPaint);
        }
        canvas.restore();
    }

    public void save() {
        final Path shape = shapeInBitmap();
        // Kept in a local so the worker thread uses the picture as it was when save was called.
        final Bitmap source = bitmap;
        if (shape == null || source == null) {
            // With no shape or no picture the listener is called at once, on the caller's thread,
            // with a null bitmap and path.
            if (listener != null) listener.onShapeSaved(null, null, mask);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            RectF bounds = new RectF();
            shape.computeBounds(bounds, true);
            bounds.intersect(0, 0, source.getWidth(), source.getHeight());
            // The floor of 1 keeps createBitmap from getting a zero size when the bounds round to
            // nothing.
            int width = Math.max(1, Math.round(bounds.width()));
            int height = Math.max(1, Math.round(bounds.height()));
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Moves the bounds' top-left corner to (0, 0), so the shape, given in picture pixels,
            // clips and lands inside the cropped bitmap.
            canvas.translate(-bounds.left, -bounds.top);
            canvas.clipPath(shape);
            canvas.drawBitmap(source, 0, 0, paint);
            String path = saveFile(result);
            CutoutMask savedMask = mask != null ? mask : new CutoutMask();
            handler.post(() -> {
                // A null path sends a null bitmap as well, so the listener gets a bitmap only with
                // a saved file.
                if (listener != null) listener.onShapeSaved(path == null ? null : result, path, savedMask);
            });
        }).start();
    }
}
