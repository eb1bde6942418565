package app.editor.style;

/**
 * Colour-matrix adjustments of a sticker: brightness, contrast, hue and saturation.
 */
public class MatrixSettings {
    private float brightness;
    private float contrast;
    private float hue;
    private float saturation;

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
