package com.fenvaro.aicutoutlib;

import photoeditor.plus.nuts.R;

/**
 * String ids read by the AI cutout screen and its help dialog.
 */
public final class CutoutStrings {
    public static final int helpImageName = R.string.help_image_name;
}
