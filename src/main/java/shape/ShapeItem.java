package shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.JsonWriter;

import task.ResultTask;

/**
 * A shape of a layout that is fitted into a frame, can be hit-tested and saves itself.
 */
public interface ShapeItem extends ResultTask<Void> {

    /**
     * Told when the shape changed.
     */
    interface OnChangeListener<T> {
        void onChanged(T item);
    }

    void setFrame(float left, float top, float right, float bottom, Matrix matrix);

    RectF getBounds();

    void setOnChangeListener(OnChangeListener listener);

    boolean contains(float x, float y);

    void setRotation(float rotation);

    void setScale(float scale);

    void setPosition(float position);

    void reset();

    int getId();

    Path getPath();

    @Override
    void serialize(JsonWriter writer);
}
