package app.res;

import photoeditor.plus.nuts.R;

/**
 * View ids read through the app.res package.
 */
public final class IdRes {
    public static final int backgroundCheck = R.id.backgroundCheck;
    public static final int backgroundColorView = R.id.backgroundColorView;
    public static final int backgroundImage = R.id.backgroundImage;
    public static final int categoryContainer = R.id.category_container;
    public static final int categorySubtitle = R.id.category_subtitle;
    public static final int categoryTitle = R.id.category_title;
    public static final int mediaBadge = R.id.mediaBadge;
    public static final int mediaCheck = R.id.mediaCheck;
    public static final int mediaContainer = R.id.mediaContainer;
    public static final int mediaDownload = R.id.mediaDownload;
    public static final int mediaProgress = R.id.mediaProgress;
    public static final int mediaThumb = R.id.mediaThumb;
    public static final int stencilAddButton = R.id.stencil_download;
    public static final int stencilContainer = R.id.stencil_container;
    public static final int stencilImage = R.id.stencil_preview;
    public static final int stencilLabel = R.id.stencil_label;
    public static final int stencilProgress = R.id.download_progress;
}
