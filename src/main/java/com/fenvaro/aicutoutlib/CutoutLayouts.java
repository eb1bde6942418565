package com.fenvaro.aicutoutlib;

import photoeditor.plus.nuts.R;

/**
 * Layout ids read by the AI cutout screen and its help dialog.
 */
public final class CutoutLayouts {
    public static final int dialogHelp = R.layout.dialog_help;
}
