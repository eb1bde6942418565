package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the cutout views: shows the picture being cut out fitted and centred in the view, maps
 * view points into picture pixels, and saves a result as a PNG named after saveName in the
 * cache's cutout folder. CutoutViewListener reports history changes and save results.
 * Subclasses that fit the picture themselves keep it in sourceBitmap (bounds bitmapRect) with the
 * view's size, tell OnCutoutListener about their strokes, and cut with nativeLasso.
 */
public abstract class DetailView extends View {
    private static final String TAG = "DetailView";

    /**
     * Told about the cutout's edit history and its save.
     */
    public interface CutoutViewListener {
        /**
         * state: 1 redo only, 2 undo only, 3 neither, 0 both; then the counts of each.
         */
        default void onHistoryChanged(int state, int undoCount, int redoCount) {
        }

        default void onSaveCancel() {
        }

        default void onSaveFailed(boolean empty) {
        }

        default void onClearSelection(int position) {
        }

        default void onSaveSuccess(Bitmap bitmap, String path) {
        }
    }

    /**
     * Told when the cut-out strokes change: the state (1 none applied, 2 all applied, 3 none
     * drawn), how many strokes are applied and how many could be redone.
     */
    public interface OnCutoutListener {
        void onCutoutChanged(int state, int applied, int next);
    }

    protected Bitmap sourceBitmap;
    protected RectF bitmapRect;
    protected int viewWidth;
    protected int viewHeight;

    protected Bitmap bitmap;
    protected final Matrix imageMatrix = new Matrix();
    protected final Matrix inverseMatrix = new Matrix();
    protected final RectF imageRect = new RectF();
    protected String saveName = "cutout";
    protected int saveType;

    public DetailView(Context context) {
        this(context, null);
    }

    public DetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitBitmap();
        invalidate();
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBitmap();
    }

    // Fits the picture inside the view, keeping its ratio, centred.
    private void fitBitmap() {
        imageMatrix.reset();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            return;
        }
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2f;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2f;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(dx, dy);
        imageMatrix.invert(inverseMatrix);
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        imageMatrix.mapRect(imageRect);
    }

    /**
     * The view point x, y in picture pixels.
     */
    protected float[] toBitmap(float x, float y) {
        float[] point = {x, y};
        inverseMatrix.mapPoints(point);
        return point;
    }

    /**
     * Writes the result as a PNG; the file's path, or null when it could not be written.
     */
    protected String saveFile(Bitmap result) {
        File dir = new File(getContext().getCacheDir(), "cutout");
        dir.mkdirs();
        File file = new File(dir, saveName + "_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (result.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            Log.e(TAG, "save failed " + e.getMessage());
        }
        return null;
    }

    // The distance between the first two pointers.
    public float fingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * selection is a copy of a picture whose lassoed area was cleared. Each of its first width x
     * height pixels becomes the pixel of source where it was cleared, and transparent elsewhere, so
     * selection ends up holding source's lassoed part. Returns 1 when done, 2 when a bitmap is
     * missing or too small.
     */
    public int nativeLasso(Bitmap source, Bitmap selection, int width, int height) {
        if (source == null || selection == null || !selection.isMutable()
                || source.getWidth() < width || source.getHeight() < height
                || selection.getWidth() < width || selection.getHeight() < height) {
            return 2;
        }
        int[] src = new int[width * height];
        int[] sel = new int[width * height];
        source.getPixels(src, 0, width, 0, 0, width, height);
        selection.getPixels(sel, 0, width, 0, 0, width, height);
        for (int i = 0; i < sel.length; i++) {
            sel[i] = (sel[i] >>> 24) == 0 ? src[i] : 0;
        }
        selection.setPixels(sel, 0, width, 0, 0, width, height);
        return 1;
    }
}
