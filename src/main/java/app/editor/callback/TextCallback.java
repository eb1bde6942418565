/*
 * Text callback: SplicingLayout history, visibility, reset, and adding content with a color and an
 * auto-edit flag.
 */
package app.editor.callback;

import source.ItemSource;
import splicing.SplicingLayout;

public interface TextCallback {

    ItemSource<SplicingLayout> getTextHistory();

    void setTextVisible(boolean visible);

    void onTextReset();

    void onTextAdded(SplicingLayout layout, String content, int color, boolean autoEdit);
}
