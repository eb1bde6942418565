package cutout;

import layers.CutoutEntry;

/**
 * An image cutout layer of the cutout editor.
 */
public class ImageCutoutItem implements CutoutEntry {
}
