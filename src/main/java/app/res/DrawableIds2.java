package app.res;

import photoeditor.plus.nuts.R;

/**
 * Drawable ids of the editor's background layer.
 */
public final class DrawableIds2 {
    public static final int transparent_tile = R.drawable.transparent_tile;
}
