/*
 * Exposes result items as an ItemSource and reports a selected ResultItem with its position.
 */
package app.editor.callback;

import model.ResultItem;
import source.ItemSource;

public interface ResultCallback {
    ItemSource<ResultItem> getResults();

    void onResultSelected(ResultItem item, int position);
}
