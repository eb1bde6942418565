package resources;

import photoeditor.plus.nuts.R;

/**
 * String ids read through the resources package.
 */
public final class StringIds {
    public static final int eraseToastId = R.string.ai_cutout_brush_needs_ai;
}
