/*
 * Draws a bitmap stretched to fill the drawable's bounds, and draws nothing while the bitmap is
 * null. Alpha and colour filter are applied to the drawable's single Paint, whose filter flag
 * smooths the scaling. setBitmap swaps the bitmap and asks the host to redraw.
 */
package app.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable that holds a bitmap (possibly none yet) and draws it stretched over its bounds.
 */
public class BitmapHolderDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;

    public BitmapHolderDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            // A null source rect takes the whole bitmap. Scaling it to getBounds ignores the
            // bitmap's aspect ratio.
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT is reported because the bitmap or the alpha may leave pixels partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
