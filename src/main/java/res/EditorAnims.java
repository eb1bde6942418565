package res;

import photoeditor.plus.nuts.R;

/**
 * Animation ids of the layouts panel's shop transition.
 */
public final class EditorAnims {
    public static final int shopEnter = R.anim.editor_shop_enter;
    public static final int shopExit = R.anim.editor_shop_exit;
}
