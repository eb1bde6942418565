/*
 * Reports overlay selection of an EditStep and an overlay index.
 */
package app.editor.callback;

import edit.EditStep;

public interface OverlayCallback {
    void onOverlaySelected(EditStep step, boolean selected);

    void onOverlayIndex(int index);
}
