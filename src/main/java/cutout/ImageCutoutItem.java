package cutout;

import app.sticker.StickerElement;

import layers.CutoutEntry;
import layers.ElementHost;

/**
 * An image cutout layer of the cutout editor: its sticker element, which the canvas leaves out
 * while the layer is hidden.
 */
public class ImageCutoutItem implements CutoutEntry, ElementHost {
    private final long id;
    private final StickerElement element;
    private boolean hidden;

    public ImageCutoutItem(long id, StickerElement element) {
        this.id = id;
        this.element = element;
    }

    public StickerElement getElement() {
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
