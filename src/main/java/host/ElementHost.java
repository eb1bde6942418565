package host;

import android.content.Context;

import layer.element.BaseElement;

/**
 * The canvas that holds editor elements: elements draw handles only while its state is 8 (edit),
 * ask it to redraw, pause its gestures while a handle is dragged, leave it when deleted and add
 * their copy to it.
 */
public interface ElementHost {
    Context getContext();

    int getState();

    void invalidate();

    void setGesturesEnabled(boolean enabled);

    void removeElement(BaseElement element);

    // Adds an element on top and selects it; place runs once it is laid out in the canvas.
    void addElement(BaseElement element, Runnable place);
}
