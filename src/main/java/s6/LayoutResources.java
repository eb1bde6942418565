package s6;

import photoeditor.plus.nuts.R;

/**
 * Layout of the video editor's install dialog.
 */
public final class LayoutResources {
    public static final int dialogInstallEditor = R.layout.dialog_install_editor;
}
