package app.layer;

/**
 * A layer that shows what an image load produced; the load hands it over through setDrawable.
 */
public interface DrawableLayer<T> {
    void setDrawable(T drawable);
}
