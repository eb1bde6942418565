package edit;

/**
 * The two values of the editor's current adjustment, copied over by EditHistory.applyParameter.
 */
public class EditParameter {
    private float primary;
    private float secondary;

    public void update(float primary, float secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public float primaryValue() {
        return primary;
    }

    public float secondaryValue() {
        return secondary;
    }
}
