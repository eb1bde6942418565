package app.ui.listener;

/**
 * This is the type that EditorHost.getMaskController returns: the host's transparency side. It
 * gives the selected layer the alpha (0–255) and says whether it could.
 */
public interface TransparencyProvider {
    boolean onTransparencyChanged(int alpha);
}
