package app.res;

/**
 * The canvas that shows the layers; a layer asks it to redraw after a change.
 */
public interface LayerHost {
    void invalidate();
}
