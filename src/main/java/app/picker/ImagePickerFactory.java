package app.picker;

/**
 * Makes the ImagePicker a screen uses.
 */
public interface ImagePickerFactory {
    ImagePicker createPicker();
}
