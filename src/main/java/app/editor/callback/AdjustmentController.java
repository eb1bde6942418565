package app.editor.callback;

import callback.EditorCallback;

/**
 * The editor host's side of the layouts panel (LayoutsFragment keeps it as its EditorCallback).
 */
public interface AdjustmentController extends EditorCallback {
}
