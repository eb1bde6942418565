/*
 * Static helpers that compare two segments from the shared point a1, giving the angle between them
 * in degrees and the ratio of their lengths.
 */
package com.fenvaro.layerlib.util;

import android.graphics.RectF;

public class GeometryUtils {
    private static final RectF UNIT_RECT = new RectF(0f, 0f, 1f, 1f);

    public static float rotationAngle(float a1x, float a1y, float a2x, float a2y, float b2x, float b2y) {
        float a1 = (float) Math.toDegrees(Math.atan2(a1y - b2y, a1x - b2x));
        float a2 = (float) Math.toDegrees(Math.atan2(a1y - a2y, a1x - a2x));

        // The difference of two atan2 angles is not normalised, so it lies between -360 and 360.
        return a1 - a2;
    }

    public static float distanceRatio(float a1x, float a1y, float a2x, float a2y, float b2x, float b2y) {
        float d = (float) Math.sqrt(Math.pow(a1x - a2x, 2) + Math.pow(a1y - a2y, 2));
        float r = (float) Math.sqrt(Math.pow(a1x - b2x, 2) + Math.pow(a1y - b2y, 2));
        // Example: a1 (0,0), a2 (3,4) and b2 (6,8) give 10 / 5 = 2; when a1 equals a2 the divisor
        // is 0.
        r /= d;
        return r;
    }
}
