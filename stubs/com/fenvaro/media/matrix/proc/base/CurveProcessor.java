package com.fenvaro.media.matrix.proc.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.util.List;

/**
 * STAND-IN for the tone-curve processor of the native GPU image-processing library (GpuImageProc),
 * which cannot load here. It does the same job a simple way on the CPU: the curve's control points
 * (0..255 in, 0..255 out) are joined by straight lines into a 256-entry table that maps the
 * channels of the curve's type (RGB maps all three).
 */
public class CurveProcessor implements Processor {
    public enum CurveType {
        RGB,
        RED,
        GREEN,
        BLUE
    }

    private final CurveType type;
    private final int[] table = new int[256];

    public CurveProcessor(CurveType type, List<PointF> points) {
        this.type = type;
        for (int i = 0; i < 256; i++) {
            table[i] = i;
        }
        for (int p = 1; p < points.size(); p++) {
            PointF a = points.get(p - 1);
            PointF b = points.get(p);
            for (int x = Math.max(0, (int) a.x); x <= Math.min(255, (int) b.x); x++) {
                float t = b.x == a.x ? 0f : (x - a.x) / (b.x - a.x);
                table[x] = Math.max(0, Math.min(255, Math.round(a.y + t * (b.y - a.y))));
            }
        }
    }

    @Override
    public Bitmap process(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = Color.red(c);
            int g = Color.green(c);
            int b = Color.blue(c);
            if (type == CurveType.RGB || type == CurveType.RED) r = table[r];
            if (type == CurveType.RGB || type == CurveType.GREEN) g = table[g];
            if (type == CurveType.RGB || type == CurveType.BLUE) b = table[b];
            pixels[i] = Color.argb(Color.alpha(c), r, g, b);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
