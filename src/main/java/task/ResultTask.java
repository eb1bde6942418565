package task;

import android.util.JsonWriter;

/**
 * A piece of the editor's state that is saved into the project JSON. T is the request type that
 * restores it.
 */
public interface ResultTask<T> {
    /**
     * Writes this piece; pieces with nothing to save keep this empty default.
     */
    default void serialize(JsonWriter writer) {
    }
}
