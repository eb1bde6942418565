package app.editor.style;

import java.io.Serializable;

/**
 * A colour the user made in the custom colour picker, kept as the picker's state: the hue and the
 * picked point (moveX along saturation, moveY along brightness, both 0..1), and the colour itself.
 * Serializable so it travels in arguments.
 */
public class CustomColorItem implements Serializable {
    private float hue = 360f;
    private float moveX = 0f;
    private float moveY = 1f;
    private int color = 0xFFFFFFFF;

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getMoveX() {
        return moveX;
    }

    public void setMoveX(float moveX) {
        this.moveX = moveX;
    }

    public float getMoveY() {
        return moveY;
    }

    public void setMoveY(float moveY) {
        this.moveY = moveY;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
