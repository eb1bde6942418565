/*
 * Glide calls transform while it loads a picture; a width of zero or less, or a picture no wider
 * than maxWidth, returns the input bitmap unchanged. Otherwise it is rescaled with filtering.
 * equals, hashCode and updateDiskCacheKey all derive from ID and maxWidth, so Glide treats two
 * instances with the same width as the same transformation and cache entry.
 */
package transformation;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Scales a picture wider than the given width down to it, keeping its proportions.
 */
public class ImageTransformation extends BitmapTransformation {
    private static final String ID = "transformation.ImageTransformation";
    private final int maxWidth;

    public ImageTransformation(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (maxWidth <= 0 || toTransform.getWidth() <= maxWidth) {
            return toTransform;
        }
        // For 4000x3000 with maxWidth 1000, height is 3000 * 1000 / 4000 = 750; Math.max keeps a
        // very wide, thin picture at least one pixel tall.
        int height = Math.max(1, toTransform.getHeight() * maxWidth / toTransform.getWidth());
        return Bitmap.createScaledBitmap(toTransform, maxWidth, height, true);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + maxWidth).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageTransformation && ((ImageTransformation) o).maxWidth == maxWidth;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + maxWidth;
    }
}
