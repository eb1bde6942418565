package layers;

/**
 * One layer of the cutout editor's layer list (the background, an image or a text cutout): its id,
 * and apply, which shows a change of the layer on the canvas.
 */
public interface CutoutEntry {
    long getId();

    void apply();
}
