package app.ui.listener;

/**
 * This is the type that EditorHost.getMaskController returns: the host's transparency side.
 */
public interface TransparencyProvider {
}
