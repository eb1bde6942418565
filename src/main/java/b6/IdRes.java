package b6;

import photoeditor.plus.nuts.R;

/**
 * View ids read through the b6 package.
 */
public final class IdRes {
    public static final int DETAIL_CONTAINER = R.id.shop_detail_container;
    public static final int DETAIL_ROOT_LAYOUT = R.id.shop_detail_root;
}
