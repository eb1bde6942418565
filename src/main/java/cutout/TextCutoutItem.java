package cutout;

import app.sticker.TextLabel;

import layers.CutoutEntry;
import layers.ElementHost;

/**
 * A text layer of the cutout editor: its text label, which the canvas leaves out while the layer
 * is hidden.
 */
public class TextCutoutItem implements CutoutEntry, ElementHost {
    private final long id;
    private final TextLabel element;
    private boolean hidden;

    public TextCutoutItem(long id, TextLabel element) {
        this.id = id;
        this.element = element;
    }

    public TextLabel getElement() {
        return element;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void apply() {
        element.refresh();
    }
}
