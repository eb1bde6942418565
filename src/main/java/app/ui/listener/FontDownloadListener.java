package app.ui.listener;

/**
 * This is the type that EditorHost.getFilterController returns: the host's text panel side.
 */
public interface FontDownloadListener {
}
