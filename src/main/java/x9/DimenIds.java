package x9;

import photoeditor.plus.nuts.R;

/**
 * Dimension ids of the layer library's editor view.
 */
public final class DimenIds {
    public static final int PADDING = R.dimen.editor_view_padding;
}
