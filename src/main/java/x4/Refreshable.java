package x4;

/**
 * A view that redraws its content on request.
 */
public interface Refreshable {
    void refresh();
}
