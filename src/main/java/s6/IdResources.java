package s6;

import photoeditor.plus.nuts.R;

/**
 * View ids of the video editor's install dialog.
 */
public final class IdResources {
    public static final int btnCancel = R.id.btn_cancel;
    public static final int btnInstall = R.id.btn_install;
}
