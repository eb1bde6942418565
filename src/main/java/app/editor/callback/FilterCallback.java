/*
 * Reports an applied filter by list position together with its AspectRatio.
 */
package app.editor.callback;

import ratio.AspectRatio;

public interface FilterCallback {
    void onFilterApplied(int position, AspectRatio ratio);
}
