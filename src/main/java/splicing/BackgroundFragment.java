package splicing;

import android.util.JsonWriter;

/**
 * A picture slot of a splicing layout: where the picture goes (X, Y, Width, Height in the layout's
 * units) and its rotation. It writes itself as one object.
 */
public class BackgroundFragment extends SplicingItem {

    public BackgroundFragment(int itemId, float x, float y, float rotate, float width, float height) {
        super(itemId, x, y, rotate, width, height);
    }

    @Override
    public void serialize(JsonWriter writer) {
        try {
            writer.beginObject();
            super.serialize(writer);
            writer.endObject();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
