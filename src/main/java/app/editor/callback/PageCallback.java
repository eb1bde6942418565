/*
 * Page management callback. Pages are added, removed and selected through BrushPath objects and
 * changed by index with an EditTool. It reports count, current page, an index chosen by a flag and
 * the ImageLayer list. It also controls enabling, visibility, scale, layout, clear and reset.
 */
package app.editor.callback;

import java.util.List;

import brush.BrushPath;
import edit.ImageLayer;
import app.editor.state.EditHistory;

public interface PageCallback {
    void setPageEnabled(boolean enabled);

    void onPageAdded(BrushPath path, int index);

    void onPageClear();

    void onPageReset();

    int getPageIndex(boolean current);

    void onPageChanged(int index, EditHistory.EditTool tool, boolean selected);

    int getPageCount();

    void onPageRemoved(BrushPath path);

    int getCurrentPage();

    List<ImageLayer> getPages();

    void setPagesVisible(boolean visible);

    void onPageLayout();

    void setPageScale(float scale);

    void onPageSelected(BrushPath path);
}
