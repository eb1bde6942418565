package brush;

import tool.ToolType;

/**
 * What a brush stroke is drawn with: the tool and the index of its style in the tool's list.
 */
public class BrushPath {
    private ToolType.ToolKind toolKind;
    private int index;

    public ToolType.ToolKind getToolKind() {
        return toolKind;
    }

    public void setToolKind(ToolType.ToolKind toolKind) {
        this.toolKind = toolKind;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
