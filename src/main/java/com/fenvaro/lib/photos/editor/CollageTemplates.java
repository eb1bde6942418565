package com.fenvaro.lib.photos.editor;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in picture layouts of the collage and poster editor: for a number of pictures, a few
 * arrangements of slots, each slot a rectangle of the canvas in 0..1 coordinates. The first
 * arrangement is the grid.
 */
public final class CollageTemplates {
    private CollageTemplates() {
    }

    /**
     * All arrangements for count pictures (1 to 9); one picture has the single full slot.
     */
    public static List<List<RectF>> forCount(int count) {
        List<List<RectF>> templates = new ArrayList<>();
        int n = Math.max(1, count);
        templates.add(grid(n));
        if (n == 1) {
            return templates;
        }
        templates.add(strips(n, false));
        templates.add(strips(n, true));
        if (n >= 3) {
            templates.add(bigFirst(n, false));
            templates.add(bigFirst(n, true));
        }
        return templates;
    }

    /**
     * Arrangement index of forCount(count), or the grid when the index is out of range.
     */
    public static List<RectF> get(int count, int index) {
        List<List<RectF>> templates = forCount(count);
        return templates.get(index >= 0 && index < templates.size() ? index : 0);
    }

    // Rows of ceil(sqrt(n)) columns; the last row's slots share its whole width.
    private static List<RectF> grid(int n) {
        int columns = (int) Math.ceil(Math.sqrt(n));
        int rows = (int) Math.ceil(n / (float) columns);
        List<RectF> slots = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            int inRow = Math.min(columns, n - row * columns);
            for (int column = 0; column < inRow; column++) {
                slots.add(new RectF(column / (float) inRow, row / (float) rows,
                        (column + 1) / (float) inRow, (row + 1) / (float) rows));
            }
        }
        return slots;
    }

    // n equal rows, or n equal columns when vertical.
    private static List<RectF> strips(int n, boolean vertical) {
        List<RectF> slots = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            float a = i / (float) n;
            float b = (i + 1) / (float) n;
            slots.add(vertical ? new RectF(a, 0, b, 1) : new RectF(0, a, 1, b));
        }
        return slots;
    }

    // The first picture takes the left (or top) half, the others share the other half.
    private static List<RectF> bigFirst(int n, boolean top) {
        List<RectF> slots = new ArrayList<>();
        slots.add(top ? new RectF(0, 0, 1, 0.5f) : new RectF(0, 0, 0.5f, 1));
        int rest = n - 1;
        for (int i = 0; i < rest; i++) {
            float a = i / (float) rest;
            float b = (i + 1) / (float) rest;
            slots.add(top ? new RectF(a, 0.5f, b, 1) : new RectF(0.5f, a, 1, b));
        }
        return slots;
    }
}
