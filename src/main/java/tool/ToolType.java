package tool;

/**
 * Kinds of brush tool a BrushPath is drawn with.
 */
public class ToolType {
    public enum ToolKind {
        MOSAIC
    }
}
