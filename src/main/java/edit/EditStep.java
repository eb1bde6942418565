package edit;

import app.editor.state.EditLayer2;

/**
 * One applied step of the editor, as the host lists them to its panels: it wraps the step's
 * EditLayer2.
 */
public class EditStep {
    private final EditLayer2 layer;

    public EditStep(EditLayer2 layer) {
        this.layer = layer;
    }

    public EditLayer2 getLayer() {
        return layer;
    }
}
