package resources;

import photoeditor.plus.nuts.R;

/**
 * Dimension ids read through the resources package.
 */
public final class DimenIds {
    public static final int lassoLineWidthId = R.dimen.ai_cutout_lasso_line_width;
}
