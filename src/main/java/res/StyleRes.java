package res;

import photoeditor.plus.nuts.R;

/**
 * Style ids read through the res package.
 */
public final class StyleRes {
    public static final int BackgroundSheetDialog = R.style.BackgroundSheetDialog;
    public static final int POPUP_ANIMATION = R.style.PopupAnimation;
}
