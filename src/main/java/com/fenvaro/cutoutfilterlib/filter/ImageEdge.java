package com.fenvaro.cutoutfilterlib.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import config.FilterConfig;

/**
 * The edge filter: softens the outline of a cut-out picture. The opaque area's alpha is averaged
 * over a square of the config's radius (in pixels) and multiplied into the picture's alpha, so the
 * inside stays as it is and the edge fades out over that distance; radius 0 keeps the picture.
 */
public class ImageEdge extends ImageFilter {

    // The edge panel's setting, shared by the panel and the editor: the chosen edge value.
    public static class EdgeSettings extends Settings {
        private int value;

        public EdgeSettings() {
            super("ImageEdge");
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public static class EdgeConfig extends FilterConfig {
        private final int radius;

        public EdgeConfig(int radius) {
            this.radius = radius;
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterConfig config) {
        int radius = ((EdgeConfig) config).radius;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] alpha = new int[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                alpha[i] = Color.alpha(pixels[i]);
            }
            int[] blurred = blur(blur(alpha, width, height, radius, 1, width), width, height, radius, width, 1);
            for (int i = 0; i < pixels.length; i++) {
                int a = alpha[i] * blurred[i] / 255;
                pixels[i] = (a << 24) | (pixels[i] & 0x00FFFFFF);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    // Box average along one axis: step 1 runs along rows, step width along columns. Pixels outside
    // the picture count as transparent.
    private static int[] blur(int[] in, int width, int height, int radius, int step, int lineStep) {
        int[] out = new int[in.length];
        int lines = step == 1 ? height : width;
        int length = step == 1 ? width : height;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sum = 0;
            for (int i = 0; i <= radius && i < length; i++) {
                sum += in[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = sum / window;
                int add = i + radius + 1;
                int remove = i - radius;
                if (add < length) {
                    sum += in[start + add * step];
                }
                if (remove >= 0) {
                    sum -= in[start + remove * step];
                }
            }
        }
        return out;
    }
}
