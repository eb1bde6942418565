package cutout;

import layers.CutoutEntry;

/**
 * A text layer of the cutout editor.
 */
public class TextCutoutItem implements CutoutEntry {
}
