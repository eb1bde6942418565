package shopres;

import photoeditor.plus.nuts.R;

/**
 * View ids read through the shopres package.
 */
public final class IdRes {
    public static final int rootLayout = R.id.rootLayout;
    public static final int stickerList = R.id.stickerList;
}
