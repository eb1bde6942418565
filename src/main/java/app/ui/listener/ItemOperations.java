/*
 * Insert, remove, duplicate and drop checks for PaintConfig items addressed by list index.
 */
package app.ui.listener;

import app.editor.style.PaintConfig;

public interface ItemOperations {
    void insertItem(PaintConfig item, int toIndex);
    void removeItem(PaintConfig item, int fromIndex);
    PaintConfig duplicateItem(PaintConfig original);

    boolean canDrop(PaintConfig item, int position);
}
