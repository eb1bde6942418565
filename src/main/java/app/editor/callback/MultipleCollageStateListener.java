package app.editor.callback;

import ratio.AspectRatio;

/**
 * Told when the collage panel changed the canvas ratio or finished dragging a border bar.
 */
public interface MultipleCollageStateListener {
    void onRatioChanged(AspectRatio ratio);

    void onBorderChangeFinished();
}
