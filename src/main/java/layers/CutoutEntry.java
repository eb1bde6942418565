package layers;

/**
 * One layer of the cutout editor's layer list (image or text cutout).
 */
public interface CutoutEntry {
}
