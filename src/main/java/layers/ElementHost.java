package layers;

/**
 * A layer entry that can be hidden from the canvas (and shown again).
 */
public interface ElementHost {
    void setHidden(boolean hidden);
}
