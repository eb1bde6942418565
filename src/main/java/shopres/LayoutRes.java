package shopres;

import photoeditor.plus.nuts.R;

/**
 * Layouts read through the shopres package.
 */
public final class LayoutRes {
    public static final int welnoNoDefault = R.layout.welno_no_default;
    public static final int welnoNoWhite = R.layout.welno_no_white;
}
