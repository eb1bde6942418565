/*
 * Turns a bitmap into a new ARGB_8888 bitmap by reading all pixels into an int array, passing each
 * through the config's matrix and blending each colour channel with its old value.
 */
package com.fenvaro.cutoutfilterlib.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

import config.FilterConfig;

/**
 * A colour filter: each pixel's colour goes through a 4x5 colour matrix, mixed with the original
 * by the config's strength (0 keeps the picture, 1 applies the matrix fully). Alpha is kept.
 */
public class ColorMatrixFilter extends ImageFilter {

    public static class MatrixConfig extends FilterConfig {
        /**
         * Row-major 4x5 matrix of 20 floats; only the first three rows are read, so its alpha row
         * has no effect, and entries 4, 9 and 14 are offsets in 0..255 channel units.
         */
        private final float[] matrix;
        private final float strength;

        public MatrixConfig(float[] matrix, float strength) {
            this.matrix = matrix;
            this.strength = strength;
        }

        public MatrixConfig withStrength(float strength) {
            return new MatrixConfig(matrix, strength);
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap, FilterConfig config) {
        MatrixConfig matrixConfig = (MatrixConfig) config;
        float[] m = matrixConfig.matrix;
        float s = matrixConfig.strength;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = Color.alpha(p);
            int r = Color.red(p);
            int g = Color.green(p);
            int b = Color.blue(p);
            int nr = mix(r, m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4], s);
            int ng = mix(g, m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9], s);
            int nb = mix(b, m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14], s);
            pixels[i] = Color.argb(a, nr, ng, nb);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int mix(int original, float filtered, float strength) {
        // Blends linearly, then rounds and clamps to 0..255: with original 100, filtered 300 and
        // strength 0.5 the value is 200; at strength 1 it is 300, clamped to 255.
        float value = original + (filtered - original) * strength;
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
