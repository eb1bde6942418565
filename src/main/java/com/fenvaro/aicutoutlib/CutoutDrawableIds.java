package com.fenvaro.aicutoutlib;

import photoeditor.plus.nuts.R;

/**
 * Drawable ids read by the AI cutout screen and its help dialog.
 */
public final class CutoutDrawableIds {
    public static final int backgroundTile = R.drawable.ai_cutout_tile;
    public static final int helpImage1 = R.drawable.ai_cutout_help_1;
    public static final int helpImage2 = R.drawable.ai_cutout_help_2;
    public static final int helpImage3 = R.drawable.ai_cutout_help_3;
    public static final int tileBackgroundId = R.drawable.ai_cutout_tile;
}
