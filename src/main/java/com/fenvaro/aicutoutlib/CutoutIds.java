package com.fenvaro.aicutoutlib;

import photoeditor.plus.nuts.R;

/**
 * Id ids read by the AI cutout screen and its help dialog.
 */
public final class CutoutIds {
    public static final int helpImageView = R.id.help_image;
    public static final int helpRecyclerView = R.id.help_recycler;
    public static final int helpViewPager = R.id.help_pager;
}
