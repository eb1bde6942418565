package app.res;

import photoeditor.plus.nuts.R;

/**
 * View ids read through the app.res package.
 */
public final class IdRes {
    public static final int stencilAddButton = R.id.stencil_download;
    public static final int stencilContainer = R.id.stencil_container;
    public static final int stencilImage = R.id.stencil_preview;
    public static final int stencilLabel = R.id.stencil_label;
    public static final int stencilProgress = R.id.download_progress;
}
