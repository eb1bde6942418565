package tasks;

import android.os.Handler;
import android.os.Looper;

import app.layer.DrawableLayer;

/**
 * Loads one image for a layer: run (off the main thread) calls loadDrawable and hands the result
 * to the attached layer on the main thread.
 */
public abstract class ImageLoadTask<T> implements Runnable {
    private DrawableLayer<T> layer;

    public abstract T loadDrawable();

    public void attachLayer(DrawableLayer<T> layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        final T drawable = loadDrawable();
        final DrawableLayer<T> target = layer;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.setDrawable(drawable));
        }
    }
}
