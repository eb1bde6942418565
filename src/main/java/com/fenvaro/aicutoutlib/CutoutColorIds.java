package com.fenvaro.aicutoutlib;

import photoeditor.plus.nuts.R;

/**
 * Color ids read by the AI cutout screen and its help dialog.
 */
public final class CutoutColorIds {
    public static final int centerPointShadowId = R.color.ai_cutout_point_shadow;
    public static final int cursorColorId = R.color.ai_cutout_cursor;
    public static final int themeColorId = R.color.ai_cutout_theme;
}
