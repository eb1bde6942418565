package app.editor.callback;

import model.LayerItem;

public final class EditorUtils {
    /**
     * Returns null for every argument; callers must handle a null LayerItem.
     */
    public static LayerItem resolveLayer(LayerCallback callback) {
        return null ;
    }
}
