package res;

import photoeditor.plus.nuts.R;

/**
 * Animation ids of the editor's shop transitions.
 */
public final class AnimRes {
    public static final int editor_enter = R.anim.editor_enter;
    public static final int editor_exit = R.anim.editor_exit;
}
