package host;

import android.content.Context;

import layer.element.BaseElement;

/**
 * The canvas that holds editor elements: elements draw handles only while its state is 8 (edit),
 * ask it to redraw, pause its gestures while a handle is dragged and leave it when deleted.
 */
public interface ElementHost {
    Context getContext();

    int getState();

    void invalidate();

    void setGesturesEnabled(boolean enabled);

    void removeElement(BaseElement element);
}
