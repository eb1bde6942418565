package x4;

/**
 * A layer drawn over com.fenvaro.layerlib.EditorView; it is told the editor's bounds on layout.
 */
public interface LayerOverlay {
    void setBounds(int left, int top, int right, int bottom);
}
