package editres;

import photoeditor.plus.nuts.R;

/**
 * Layout ids read through the editres package.
 */
public final class LayoutRes {
    public static final int layerPopup = R.layout.layer_popup;
}
