/*
 * Builds the filter panel's list of colour-matrix filters from static tables: MATRICES holds four
 * categories of three matrices each, and getFilters pairs each matrix with the file name at the
 * same position, at full strength.
 */
package com.fenvaro.cutoutfilterlib.filter;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import photoeditor.plus.nuts.R;

/**
 * The filters of the cutout editor's filter panel, in categories. The tables run in parallel by
 * category: its title, the category index of each of its filters, its icon, colour, the prefix of
 * its filters' names and its filters' file names. getFilters lists the filters in the same order,
 * category after category.
 */
public class FilterManager {
    public static int[] categoryNames = {R.string.filter_category_classic, R.string.filter_category_warm,
            R.string.filter_category_cool, R.string.filter_category_vivid};
    public static int[][] filterTypes = {{0, 0, 0}, {1, 1, 1}, {2, 2, 2}, {3, 3, 3}};
    public static int[] categoryIcons = {R.drawable.filter_category_classic, R.drawable.filter_category_warm,
            R.drawable.filter_category_cool, R.drawable.filter_category_vivid};
    public static int[] categoryColors = {Color.parseColor("#8E8E93"), Color.parseColor("#FF9F0A"),
            Color.parseColor("#0A84FF"), Color.parseColor("#FF375F")};
    public static String[] categoryFilterNames = {"C", "W", "K", "V"};
    public static String[][] filterFileNames = {{"classic_mono", "classic_sepia", "classic_fade"},
            {"warm_sun", "warm_amber", "warm_rose"}, {"cool_frost", "cool_ocean", "cool_mint"},
            {"vivid_punch", "vivid_contrast", "vivid_bright"}};

    /**
     * Indexed [category][filter] like filterFileNames, so both must keep the same shape; a
     * category with more matrices than names would throw ArrayIndexOutOfBoundsException in
     * getFilters.
     */
    private static final float[][][] MATRICES = {
            {saturation(0f), sepia(), fade()},
            {scale(1.1f, 1.0f, 0.85f), scale(1.2f, 1.05f, 0.8f), scale(1.15f, 0.95f, 1.0f)},
            {scale(0.9f, 1.0f, 1.15f), scale(0.85f, 1.0f, 1.2f), scale(0.9f, 1.1f, 1.05f)},
            {saturation(1.6f), contrast(1.4f), brightness(30f)}};

    public FilterManager(Context context) {
    }

    public static List<ImageFilter.Item> getFilters() {
        List<ImageFilter.Item> items = new ArrayList<>();
        for (int i = 0; i < MATRICES.length; i++) {
            for (int j = 0; j < MATRICES[i].length; j++) {
                items.add(new ImageFilter.Item(filterFileNames[i][j], ColorMatrixFilter.class,
                        new ColorMatrixFilter.MatrixConfig(MATRICES[i][j], 1.0f)));
            }
        }
        return items;
    }

    /**
     * Multiplies red, green and blue by separate factors and keeps alpha; the first warm filter
     * turns (200, 100, 100) into (220, 100, 85).
     */
    private static float[] scale(float r, float g, float b) {
        return new float[]{r, 0, 0, 0, 0, 0, g, 0, 0, 0, 0, 0, b, 0, 0, 0, 0, 0, 1, 0};
    }

    private static float[] saturation(float s) {
        // Luminance weights times (1 - s): at s = 0 every channel gets the same weighted sum,
        // giving grey; s = 1 leaves the colour as it is; s = 1.6 pushes the channels away from
        // grey.
        float lr = 0.213f * (1 - s), lg = 0.715f * (1 - s), lb = 0.072f * (1 - s);
        return new float[]{lr + s, lg, lb, 0, 0, lr, lg + s, lb, 0, 0, lr, lg, lb + s, 0, 0, 0, 0, 0, 1, 0};
    }

    private static float[] sepia() {
        return new float[]{0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0};
    }

    private static float[] fade() {
        return new float[]{0.8f, 0, 0, 0, 40, 0, 0.8f, 0, 0, 40, 0, 0, 0.8f, 0, 40, 0, 0, 0, 1, 0};
    }

    private static float[] contrast(float c) {
        // The offset keeps mid-grey fixed: with c = 1.4, t = -51.2, so 128 stays 128 while 200
        // becomes 228.8, rounded to 229.
        float t = 128 * (1 - c);
        return new float[]{c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0};
    }

    private static float[] brightness(float v) {
        return new float[]{1, 0, 0, 0, v, 0, 1, 0, 0, v, 0, 0, 1, 0, v, 0, 0, 0, 1, 0};
    }
}
