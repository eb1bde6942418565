package res;

import photoeditor.plus.nuts.R;

/**
 * Colour ids of the editor elements.
 */
public final class ColorIds {
    public static final int accent = R.color.accent;
}
