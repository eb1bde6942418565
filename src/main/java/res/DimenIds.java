package res;

import photoeditor.plus.nuts.R;

/**
 * Dimension ids of the editor elements' handles and outline.
 */
public final class DimenIds {
    public static final int handleSize = R.dimen.handleSize;
    public static final int strokeWidth = R.dimen.strokeWidth;
}
