package editres;

import photoeditor.plus.nuts.R;

/**
 * Style ids read through the editres package.
 */
public final class StyleRes {
    public static final int popupAnimation = R.style.PopupAnimation;
}
