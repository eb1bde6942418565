package canvas;

/**
 * The crop frame the crop callbacks report.
 */
public class CropBounds {
}
