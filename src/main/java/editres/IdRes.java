package editres;

import photoeditor.plus.nuts.R;

/**
 * View ids read through the editres package.
 */
public final class IdRes {
    public static final int layerClose = R.id.layer_close;
    public static final int layerList = R.id.layer_list;
}
