package com.fenvaro.media.grapher.seg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * STAND-IN for the on-device portrait segmentation model (PortraitSegmenter with the native
 * "grapher" library and its human_seg model file), which cannot run here. It does the same job a
 * simple way: the background colour is taken as the average of the picture's border pixels, and
 * each pixel's alpha grows with its colour distance from that background (soft edge between two
 * thresholds). Like the model, segment returns the picture with its background cut away (alpha 255
 * on the subject, 0 on the background); there is no model to prepare.
 */
public class SimpleSegmenter {
    public void prepareSeg(Context context) {
    }

    private static final int LOW = 40;
    private static final int HIGH = 90;

    public Bitmap segment(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);

        // Border ring about 2% of the shorter side, at least one pixel.
        int ring = Math.max(1, Math.min(w, h) / 50);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x < ring || y < ring || x >= w - ring || y >= h - ring) {
                    int p = pixels[y * w + x];
                    r += Color.red(p);
                    g += Color.green(p);
                    b += Color.blue(p);
                    n++;
                }
            }
        }
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);

        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int distance = Math.abs(Color.red(p) - br) + Math.abs(Color.green(p) - bg) + Math.abs(Color.blue(p) - bb);
            int alpha = distance <= LOW ? 0 : distance >= HIGH ? 255 : (distance - LOW) * 255 / (HIGH - LOW);
            // Pixels that are themselves transparent stay out of the subject.
            alpha = alpha * Color.alpha(p) / 255;
            pixels[i] = Color.argb(alpha, Color.red(p), Color.green(p), Color.blue(p));
        }
        Bitmap cutout = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cutout.setPixels(pixels, 0, w, 0, 0, w, h);
        return cutout;
    }
}
