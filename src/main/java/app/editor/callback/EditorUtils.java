/*
 * Static helper mapping a LayerCallback to a LayerItem; resolveLayer returns null for any
 * callback, so callers must handle null.
 */
package app.editor.callback;

import app.editor.style.LayerItem;

public final class EditorUtils {
    public static LayerItem resolveLayer(LayerCallback callback) {
        return null ;
    }
}
