package y4;

import android.graphics.RectF;

import layer.element.Element;

/**
 * An element whose content is a bitmap: its content rectangle is the bitmap's bounds.
 */
public interface BitmapHolder<T> extends Element {
    RectF getBounds();

    void setBitmap(T bitmap);

    @Override
    default RectF getContentRect() {
        return getBounds();
    }
}
