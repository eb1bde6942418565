package res;

import photoeditor.plus.nuts.R;

/**
 * Drawable ids read through the res package.
 */
public final class IconRes {
    public static final int filterNone = R.drawable.ic_filter_none;
}
