package app.editor.style;

/**
 * A gradient background: its colours, where each colour sits (0 to 1) and its alignment
 * ("left", "center", "right").
 */
public class GradientConfig {
    private int[] colors;
    private float[] positions;
    private String alignment;

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public int[] getColors() {
        return colors;
    }

    public float[] getPositions() {
        return positions;
    }

    public String getAlignment() {
        return alignment;
    }
}
