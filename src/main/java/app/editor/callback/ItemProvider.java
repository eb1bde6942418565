/*
 * Supplies EditStep items and builds ListItem lists for display. One builder works from EditLayer2
 * layers with two flags; the other groups BrushPath entries under a BrushStyle.
 */
package app.editor.callback;

import java.util.List;

import brush.BrushPath;
import app.editor.state.EditLayer2;
import edit.EditStep;
import item.ListItem;
import style.BrushStyle;

public interface ItemProvider {
    List<EditStep> getItems();

    List<ListItem> buildItems(List<EditLayer2> layers, boolean firstFlag, boolean secondFlag);

    List<ListItem> buildGroupedItems(List<BrushPath> paths, BrushStyle style);
}
