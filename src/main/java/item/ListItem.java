package item;

import app.editor.state.EditLayer2;

/**
 * An overlay the editor draws over the picture, built from an applied EditLayer2 (a mosaic, for
 * example).
 */
public class ListItem {
    private final EditLayer2 layer;

    public ListItem(EditLayer2 layer) {
        this.layer = layer;
    }

    public EditLayer2 getLayer() {
        return layer;
    }
}
