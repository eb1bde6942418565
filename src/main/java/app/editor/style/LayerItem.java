package app.editor.style;

import layers.CutoutEntry;

/**
 * One row of the layer list: the layer's name (the picture's path for an image layer, the text
 * for a text layer), whether it is shown, its id, its entry in the layer manager, its element and
 * the entry's index in the manager's list.
 */
public class LayerItem<T> {
    private final CharSequence name;
    private boolean selected;
    private final long id;
    private final CutoutEntry entry;
    private final T element;
    private final int position;

    public LayerItem(CharSequence name, boolean selected, long id, CutoutEntry entry, T element, int position) {
        this.name = name;
        this.selected = selected;
        this.id = id;
        this.entry = entry;
        this.element = element;
        this.position = position;
    }

    public CharSequence getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public CutoutEntry getEntry() {
        return entry;
    }

    public T getElement() {
        return element;
    }

    public int getPosition() {
        return position;
    }
}
