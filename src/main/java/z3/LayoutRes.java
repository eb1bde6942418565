package z3;

import photoeditor.plus.nuts.R;

/**
 * Layout ids read through the z3 package.
 */
public final class LayoutRes {
    public static final int itemTextColor = R.layout.item_text_color;
}
