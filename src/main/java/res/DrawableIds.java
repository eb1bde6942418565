package res;

import photoeditor.plus.nuts.R;

/**
 * Drawable ids of the editor elements' corner handles.
 */
public final class DrawableIds {
    public static final int copy = R.drawable.copy;
    public static final int delete = R.drawable.delete;
    public static final int extra = R.drawable.extra;
    public static final int resize = R.drawable.resize;
    public static final int rotate = R.drawable.rotate;
}
