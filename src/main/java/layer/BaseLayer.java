package layer;

import android.util.JsonWriter;

/**
 * Base of the edit-history layers (app.editor.state.EditLayer): each writes itself into the
 * project JSON.
 */
public abstract class BaseLayer {
    public abstract void writeJson(JsonWriter js);
}
