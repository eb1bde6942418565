/*
 * Reports a mode change with an enabled flag and the active EditTool.
 */
package app.editor.callback;

import app.editor.state.EditHistory;

public interface ModeCallback {
    void onModeChanged(int mode, boolean enabled, EditHistory.EditTool tool);
}
